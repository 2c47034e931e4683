/*
 * Unlike a real Appium server, it drives no device. It holds one session id at a time and applies
 * no timeouts or waits. It runs no scripts and changes its screen only by focus and typed text, so
 * tests check the recorded actions rather than what a device would show.
 */
package com.prilelin.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.openqa.selenium.json.Json;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Stand-in for an Appium server and the device it commands, which cannot be had here. It is a small
 * HTTP server on localhost that speaks the W3C WebDriver JSON of Appium java-client 7.6 and answers
 * from one screen: an XML page source given when it starts. Android screens hold nodes with text,
 * content-desc, resource-id, bounds, focused, enabled and displayed; iOS screens XCUIElementType
 * nodes with label, value, name, x, y, width, height, visible and enabled. Clicking a node focuses
 * it, and typing changes its text (Android) or value (iOS). Every action asked of the device is
 * kept in record(), so a test can read what was done.
 *
 * <p>By hand: {@code java -cp <the project's classpath> stubs/java/com/prilelin/stubs/AppiumStandIn.java
 * <screen.xml> [port]} prints the URL to hand to the driver.
 */
public class AppiumStandIn {
    private static final String ELEMENT_KEY = "element-6066-11e4-a52f-4d23d57d6d25";
    private static final Pattern ROUTE = Pattern.compile("/session(?:/([^/]+)(/.*)?)?");
    private static final Pattern UI_SELECTOR = Pattern.compile("\\.(textMatches|textContains)\\(\"(.*)\"\\)\\.instance\\(0\\)\\)$");
    private static final Pattern BOUNDS = Pattern.compile("\\[(\\d+),(\\d+)]\\[(\\d+),(\\d+)]");

    private final Json json = new Json();
    private final Document screen;
    private final boolean ios;
    /** The attribute that typing changes: text on Android, value on iOS. */
    private final String textAttribute;
    private final Map<String, Element> elements = new HashMap<>();
    private final List<String> record = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private String sessionId;

    public AppiumStandIn(String pageSource) throws Exception {
        screen = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(pageSource)));
        dropBlankText(screen.getDocumentElement());
        ios = screen.getDocumentElement().getNodeName().equals("AppiumAUT");
        textAttribute = ios ? "value" : "text";
    }

    public static void main(String[] args) throws Exception {
        AppiumStandIn standIn = new AppiumStandIn(Files.readString(Path.of(args[0])));
        System.out.println(standIn.start(args.length > 1 ? Integer.parseInt(args[1]) : 4723));
    }

    /** Starts listening on localhost (port 0 takes a free one) and returns the driver's URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/wd/hub/session", this::handle);
        server.start();
        return "http://localhost:" + server.getAddress().getPort() + "/wd/hub";
    }

    public void stop() {
        server.stop(0);
    }

    /** What the device was asked to do, in order. */
    public List<String> record() {
        return new ArrayList<>(record);
    }

    public boolean isSessionOpen() {
        return sessionId != null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, Object> request = body.isBlank() ? Map.of() : json.toType(body, Json.MAP_TYPE);
        Matcher route = ROUTE.matcher(exchange.getRequestURI().getPath().substring("/wd/hub".length()));
        Object value;
        int status = 200;
        try {
            if (!route.matches()) {
                throw new WebDriverError("unknown command", exchange.getRequestURI().getPath());
            }
            value = answer(exchange.getRequestMethod(), route.group(1), route.group(2) == null ? "" : route.group(2), request);
        } catch (WebDriverError e) {
            // Every WebDriverError gets status 404 here, including "invalid selector", which the
            // W3C WebDriver protocol answers with 400.
            status = 404;
            value = Map.of("error", e.error, "message", e.getMessage(), "stacktrace", "");
        } catch (Exception e) {
            status = 500;
            value = Map.of("error", "unknown error", "message", String.valueOf(e), "stacktrace", "");
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("value", value);
        if (value instanceof Map && ((Map<?, ?>) value).containsKey("capabilities")) {
            answer.put("sessionId", sessionId);
        }
        byte[] bytes = json.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object answer(String method, String session, String path, Map<String, Object> request) throws Exception {
        if (session == null) {
            return newSession(request);
        }
        if (!session.equals(sessionId)) {
            throw new WebDriverError("invalid session id", "No session " + session);
        }
        String[] parts = path.split("/");
        if (path.isEmpty() && method.equals("DELETE")) {
            record.add("quit");
            sessionId = null;
            return null;
        }
        if (path.startsWith("/element/") && parts.length >= 4) {
            return elementCommand(method, parts[2], path.substring(path.indexOf('/', 9) + 1), request);
        }
        switch (method + " " + path) {
            // Timeouts are accepted and ignored. A real server applies the implicit wait and
            // retries a find until it runs out; here a missing element fails on the first try.
            case "POST /timeouts":
                return null;
            case "POST /element":
                return elementsFound(request).stream().findFirst().orElseThrow(() -> new WebDriverError(
                        "no such element", "No element " + request.get("using") + "=" + request.get("value")));
            case "POST /elements":
                return elementsFound(request);
            case "GET /source":
                return pageSource();
            case "GET /window/rect":
            case "GET /window/current/size":
                return rect(windowNode());
            // Every screenshot is the same 1x1 PNG, not an image of a screen.
            case "GET /screenshot":
                return blankPng();
            case "POST /actions":
                actions(request);
                return null;
            case "POST /touch/perform":
                touch(request);
                return null;
            // The script and its arguments are only recorded and never run, and the answer is
            // always null whatever the script would return on a device.
            case "POST /execute/sync":
                record.add(request.get("script") + " " + request.get("args"));
                return null;
            // The answer is true for any app id, and the screen stays as it is, whereas on a
            // device the app would stop.
            case "POST /appium/device/terminate_app":
                record.add("terminate_app " + appId(request));
                return true;
            case "POST /appium/device/activate_app":
                record.add("activate_app " + appId(request));
                return null;
            case "POST /appium/device/press_keycode":
                record.add("press_keycode " + ((Number) request.get("keycode")).intValue());
                return null;
            case "POST /appium/device/hide_keyboard":
                record.add("hide_keyboard");
                return null;
            default:
                throw new WebDriverError("unknown command", method + " " + path);
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> newSession(Map<String, Object> request) {
        Map<String, Object> capabilities = new LinkedHashMap<>();
        Map<String, Object> w3c = (Map<String, Object>) request.getOrDefault("capabilities", Map.of());
        capabilities.putAll((Map<String, Object>) request.getOrDefault("desiredCapabilities", Map.of()));
        capabilities.putAll((Map<String, Object>) w3c.getOrDefault("alwaysMatch", Map.of()));
        // Every firstMatch entry is merged in turn, so later entries override earlier ones. W3C
        // matching instead picks the first entry that matches.
        for (Map<String, Object> first : (List<Map<String, Object>>) w3c.getOrDefault("firstMatch", List.of())) {
            capabilities.putAll(first);
        }
        Map<String, Object> plain = new LinkedHashMap<>();
        capabilities.forEach((name, value) -> plain.put(name.replaceFirst("^appium:", ""), value));
        sessionId = UUID.randomUUID().toString();
        record.add("new session " + plain.get("platformName"));
        return Map.of("sessionId", sessionId, "capabilities", plain);
    }

    private List<Map<String, String>> elementsFound(Map<String, Object> request) throws Exception {
        String using = (String) request.get("using");
        String value = (String) request.get("value");
        List<Element> found = new ArrayList<>();
        switch (using) {
            case "xpath":
                String xpath = ios && value.startsWith("/") && !value.startsWith("//") ? "/AppiumAUT" + value : value;
                NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath()
                        .evaluate(xpath, screen, XPathConstants.NODESET);
                for (int i = 0; i < nodes.getLength(); i++) {
                    found.add((Element) nodes.item(i));
                }
                break;
            case "id":
                found = matching(e -> value.equals(e.getAttribute(ios ? "name" : "resource-id"))
                        || e.getAttribute("resource-id").endsWith(":id/" + value));
                break;
            case "accessibility id":
                found = matching(e -> value.equals(e.getAttribute(ios ? "name" : "content-desc")));
                break;
            // Only selectors ending in textMatches or textContains with instance(0) are
            // understood. All matching nodes are returned, not just the first, and no scrolling
            // happens: the scroll is only recorded.
            case "-android uiautomator":
                Matcher selector = UI_SELECTOR.matcher(value);
                if (!selector.find()) {
                    throw new WebDriverError("invalid selector", value);
                }
                String text = selector.group(2);
                boolean regex = selector.group(1).equals("textMatches");
                found = matching(e -> regex ? e.getAttribute("text").matches(text) : e.getAttribute("text").contains(text));
                record.add((value.contains("setAsHorizontalList") ? "scroll horizontally to " : "scroll to ") + text);
                break;
            default:
                throw new WebDriverError("invalid selector", "Unsupported locator strategy " + using);
        }
        List<Map<String, String>> references = new ArrayList<>();
        for (Element element : found) {
            String id = "node-" + System.identityHashCode(element);
            elements.put(id, element);
            references.add(Map.of(ELEMENT_KEY, id, "ELEMENT", id));
        }
        return references;
    }

    private Object elementCommand(String method, String id, String command, Map<String, Object> request) throws Exception {
        Element element = elements.get(id);
        if (element == null || element.getParentNode() == null) {
            throw new WebDriverError("stale element reference", "No element " + id);
        }
        switch (method + " " + command) {
            case "GET text":
                return ios && element.getAttribute("value").isEmpty() ? element.getAttribute("label") : element.getAttribute(textAttribute);
            case "GET displayed":
                return !"false".equals(element.getAttribute(ios ? "visible" : "displayed"));
            case "GET enabled":
                return !"false".equals(element.getAttribute("enabled"));
            case "GET rect":
            case "GET location":
            case "GET size":
                return rect(element);
            case "POST click":
                record.add("click " + describe(element));
                focus(element);
                return null;
            case "POST clear":
                element.setAttribute(textAttribute, "");
                return null;
            case "POST value":
                type(element, typed(request));
                return null;
            default:
                if (command.startsWith("attribute/")) {
                    return element.getAttribute(command.substring("attribute/".length()));
                }
                throw new WebDriverError("unknown command", method + " element/" + command);
        }
    }

    /** Key actions type into the focused node; pointer actions are recorded. */
    @SuppressWarnings("unchecked")
    private void actions(Map<String, Object> request) {
        for (Map<String, Object> source : (List<Map<String, Object>>) request.get("actions")) {
            StringBuilder typed = new StringBuilder();
            List<String> pointer = new ArrayList<>();
            for (Map<String, Object> action : (List<Map<String, Object>>) source.get("actions")) {
                String type = (String) action.get("type");
                if (type.equals("keyDown")) {
                    typed.append(action.get("value"));
                } else if (type.equals("pointerMove")) {
                    pointer.add("move " + number(action.get("x")) + "," + number(action.get("y")));
                } else if (type.equals("pointerDown") || type.equals("pointerUp")) {
                    pointer.add(type.substring("pointer".length()).toLowerCase());
                }
            }
            if (typed.length() > 0) {
                Element focused = matching(e -> "true".equals(e.getAttribute("focused"))).stream().findFirst()
                        .orElseThrow(() -> new WebDriverError("no such element", "No element has focus"));
                type(focused, typed.toString());
                record.add("type " + typed + " into " + describe(focused));
            }
            if (!pointer.isEmpty()) {
                record.add("pointer " + String.join(" ", pointer));
            }
        }
    }

    /** TouchAction: a tap is recorded as "tap x,y", a gesture as "press x,y moveTo x,y release". */
    @SuppressWarnings("unchecked")
    private void touch(Map<String, Object> request) {
        List<String> steps = new ArrayList<>();
        for (Map<String, Object> action : (List<Map<String, Object>>) request.get("actions")) {
            Map<String, Object> options = (Map<String, Object>) action.getOrDefault("options", Map.of());
            String name = (String) action.get("action");
            // Waits are dropped without any pause, where a real TouchAction would delay before the
            // next step.
            if (name.equals("wait")) {
                continue;
            }
            steps.add(options.containsKey("x") ? name + " " + number(options.get("x")) + "," + number(options.get("y")) : name);
        }
        record.add(String.join(" ", steps));
    }

    private String pageSource() throws Exception {
        StringWriter out = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(screen), new StreamResult(out));
        return out.toString();
    }

    private Node windowNode() {
        // The window size is taken from the first node in the screen that has bounds (Android) or
        // width (iOS), not from a device. A screen with no such node throws
        // IndexOutOfBoundsException, which is answered with 500.
        return matching(e -> !e.getAttribute(ios ? "width" : "bounds").isEmpty()).get(0);
    }

    private Map<String, Object> rect(Node node) {
        Element element = (Element) node;
        if (ios) {
            return Map.of("x", intOf(element, "x"), "y", intOf(element, "y"),
                    "width", intOf(element, "width"), "height", intOf(element, "height"));
        }
        Matcher bounds = BOUNDS.matcher(element.getAttribute("bounds"));
        if (!bounds.matches()) {
            return Map.of("x", 0, "y", 0, "width", 0, "height", 0);
        }
        int x = Integer.parseInt(bounds.group(1));
        int y = Integer.parseInt(bounds.group(2));
        return Map.of("x", x, "y", y, "width", Integer.parseInt(bounds.group(3)) - x,
                "height", Integer.parseInt(bounds.group(4)) - y);
    }

    private void type(Element element, String text) {
        element.setAttribute(textAttribute, element.getAttribute(textAttribute) + text);
    }

    private void focus(Element clicked) {
        for (Element element : matching(e -> true)) {
            element.setAttribute("focused", String.valueOf(element == clicked));
        }
    }

    /** A node's id and its text, such as "alpha|Alpha". */
    private String describe(Element element) {
        List<String> names = new ArrayList<>();
        for (String attribute : ios ? new String[] {"name", "label"} : new String[] {"resource-id", "text"}) {
            if (!element.getAttribute(attribute).isEmpty()) {
                names.add(element.getAttribute(attribute));
            }
        }
        return names.isEmpty() ? element.getNodeName() : String.join("|", names);
    }

    private List<Element> matching(java.util.function.Predicate<Element> test) {
        List<Element> found = new ArrayList<>();
        NodeList all = screen.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            if (test.test((Element) all.item(i))) {
                found.add((Element) all.item(i));
            }
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    private static String typed(Map<String, Object> request) {
        Object text = request.get("text");
        return text != null ? (String) text : String.join("", (List<String>) request.get("value"));
    }

    private static Object appId(Map<String, Object> request) {
        return request.containsKey("appId") ? request.get("appId") : request.get("bundleId");
    }

    private static int intOf(Element element, String attribute) {
        return element.getAttribute(attribute).isEmpty() ? 0 : Integer.parseInt(element.getAttribute(attribute));
    }

    private static long number(Object value) {
        return Math.round(((Number) value).doubleValue());
    }

    private static String blankPng() throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB), "png", png);
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    private static void dropBlankText(Node node) {
        for (Node child = node.getFirstChild(); child != null; ) {
            Node next = child.getNextSibling();
            if (child.getNodeType() == Node.TEXT_NODE && child.getTextContent().isBlank()) {
                node.removeChild(child);
            } else {
                dropBlankText(child);
            }
            child = next;
        }
    }

    private static class WebDriverError extends RuntimeException {
        private final String error;

        WebDriverError(String error, String message) {
            super(message);
            this.error = error;
        }
    }
}
