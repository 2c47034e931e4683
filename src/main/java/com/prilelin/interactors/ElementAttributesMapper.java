/*
 * Maps Android attribute names to their iOS counterparts, so element lookups can be written once
 * in Android terms. A static initializer fills two tables. One maps each AndroidAttribute to a
 * list of IosAttribute values. The other maps each UIElementAttribute to a
 * UIElementAttributeCollection. getProperties checks the platform name held in CacheManager at
 * call time and returns either the iOS counterparts or the Android name itself.
 */
package com.prilelin.interactors;

import com.prilelin.cache.CacheManager;
import com.prilelin.enumerator.AndroidAttribute;
import com.prilelin.enumerator.CachedVariable;
import com.prilelin.enumerator.IosAttribute;
import com.prilelin.enumerator.PlatformName;
import com.prilelin.enumerator.UIElementAttribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class ElementAttributesMapper {

  /**
   * Each list keeps insertion order, so TEXT maps to [LABEL, VALUE] in that order.
   */
  private static Map<AndroidAttribute, List<IosAttribute>> attributesMapping;

  /**
   * Filled only by the three-argument addMapping, which gets or creates the collection for an
   * attribute and then puts it back.
   */
  private static Map<UIElementAttribute, UIElementAttributeCollection> attributesMap = new ConcurrentHashMap<>();

  static {
    attributesMapping = new HashMap<>();
    // Initialize all the mappings
    initializeMappings();
  }

  private static void initializeMappings() {
    addMapping(AndroidAttribute.CONTENTDESC, IosAttribute.ACCESSIBILITYLABEL);
    addMapping(AndroidAttribute.TEXT, IosAttribute.LABEL);
    addMapping(AndroidAttribute.TEXT, IosAttribute.VALUE);
    addMapping(UIElementAttribute.TEXT, PlatformName.ANDROID, AndroidAttribute.TEXT.toString());
    addMapping(UIElementAttribute.TEXT, PlatformName.IOS, IosAttribute.LABEL.toString());
    addMapping(UIElementAttribute.TEXT, PlatformName.IOS, IosAttribute.VALUE.toString());
    addMapping(UIElementAttribute.CONTENTDESC, PlatformName.ANDROID, AndroidAttribute.CONTENTDESC.toString());
    addMapping(UIElementAttribute.CONTENTDESC, PlatformName.IOS, IosAttribute.ACCESSIBILITYLABEL.toString());
  }

  private static void addMapping(UIElementAttribute attribute, PlatformName platform, String platformAttribute) {
    UIElementAttributeCollection _collection = null;
    if (attributesMap.containsKey(attribute)) {
      _collection = attributesMap.get(attribute);
    } else
      _collection = new UIElementAttributeCollection();
    _collection.addProp(attribute, platform, platformAttribute);
    attributesMap.put(attribute, _collection);
  }

  // For internal use only
  protected static void addMapping(AndroidAttribute androidProperty, IosAttribute iosProperty) {
    // computeIfAbsent creates the list on first use, so repeated calls for one Android attribute
    // append to the same list.
    attributesMapping.computeIfAbsent(androidProperty, k -> new ArrayList<>())
      .add(iosProperty);
  }

  public static List<String> getIosProperties(AndroidAttribute androidProperty) {
    // An Android attribute with no mapping yields an empty list rather than null.
    List<IosAttribute> iosAttribute = attributesMapping.getOrDefault(androidProperty, new ArrayList<>());
    return iosAttribute.stream()
      .map(attributes -> attributes.getAttribute())
      .collect(Collectors.toList());
  }

  public static List<String> getProperties(AndroidAttribute property) {
    // String.valueOf turns a missing cache entry into "null", which does not match "ios", so an
    // absent platform falls through to the Android branch. For example, TEXT on iOS returns the
    // attribute strings of LABEL and VALUE, and on any other platform it returns only TEXT's
    // attribute.
    if ("ios".equalsIgnoreCase(String.valueOf(CacheManager.getInstance().get(CachedVariable.PLATFORM_NAME.toString())))) {
      return getIosProperties(property);
    } else {
      List<String> list = new ArrayList<>();
      list.add(property.getAttribute());
      return list;
    }
  }

}
