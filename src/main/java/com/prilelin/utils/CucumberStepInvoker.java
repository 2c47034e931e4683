/*
 * invokeStep scans the glue packages with ClassGraph once for each distinct package list. It then
 * walks each loaded class's public methods and tries every annotation that is itself marked as a
 * Cucumber step definition annotation. That annotation's pattern becomes a Cucumber expression,
 * matched against the text with the method's generic parameter types, and the first match in scan
 * order wins. The matched arguments fill the parameter array, the class's no-argument constructor
 * builds a fresh instance, and exceptions the step throws reach the caller unwrapped.
 */
package com.prilelin.utils;

import io.cucumber.cucumberexpressions.Argument;
import io.cucumber.cucumberexpressions.Expression;
import io.cucumber.cucumberexpressions.ExpressionFactory;
import io.cucumber.cucumberexpressions.ParameterTypeRegistry;
import io.cucumber.java.StepDefinitionAnnotation;
import io.github.classgraph.ClassGraph;
import io.github.classgraph.ScanResult;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Runs one step's text outside a feature file: it finds the step definition in the glue packages
 * whose pattern matches the text as Cucumber matches it, and calls it on a new instance of its
 * class. Table and doc-string parameters receive null.
 */
public class CucumberStepInvoker {
    private static final Logger log = Logger.getLogger(CucumberStepInvoker.class);
    /** The classes of each set of glue packages, scanned once however many lines are run. */
    private static final Map<List<String>, List<Class<?>>> glueClasses = new ConcurrentHashMap<>();

    private CucumberStepInvoker() {
    }

    public static void invokeStep(String stepText, String[] gluePackages) {
        // The registry is built with the English locale on every call; the locale decides how
        // built-in types such as {int} or {float} read numbers.
        ExpressionFactory expressionFactory = new ExpressionFactory(new ParameterTypeRegistry(Locale.ENGLISH));
        // The key is List.of of the array, so calls with the same packages in the same order share
        // one scan, and a different order scans again; List.of throws on a null element.
        List<Class<?>> classes = glueClasses.computeIfAbsent(List.of(gluePackages), packages -> {
            try (ScanResult scanResult = new ClassGraph().enableClassInfo().acceptPackages(gluePackages).scan()) {
                return scanResult.getAllClasses().loadClasses();
            }
        });
        for (Class<?> clazz : classes) {
            for (Method method : clazz.getMethods()) {
                for (Annotation annotation : method.getAnnotations()) {
                    if (!annotation.annotationType().isAnnotationPresent(StepDefinitionAnnotation.class)) {
                        continue;
                    }
                    Expression expression = expressionFactory.createExpression(patternOf(annotation));
                    Type[] parameterTypes = method.getGenericParameterTypes();
                    // match returns null when the text does not fit the pattern; the parameter
                    // types let captures such as {int} convert to the method's declared types.
                    List<Argument<?>> arguments = expression.match(stepText, parameterTypes);
                    if (arguments != null) {
                        log.info("Step [" + stepText + "] matches " + clazz.getSimpleName() + "." + method.getName());
                        Object[] values = new Object[parameterTypes.length];
                        // The loop stops at the shorter length, so a parameter with no capture
                        // stays null; for example, a pattern with one {int} on a method taking
                        // (int, DataTable) fills slot 0 and leaves slot 1 null.
                        for (int i = 0; i < arguments.size() && i < values.length; i++) {
                            values[i] = arguments.get(i).getValue();
                        }
                        invoke(clazz, method, values);
                        return;
                    }
                }
            }
        }
        // Reached only when no step annotation on any scanned method matches the text.
        throw new IllegalArgumentException("No step definition matches the step: " + stepText);
    }

    /**
     * Reads value() reflectively because the step annotations are separate annotation types with
     * no common method that can be called directly.
     */
    private static String patternOf(Annotation annotation) {
        try {
            return (String) annotation.annotationType().getMethod("value").invoke(annotation);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to read the pattern of " + annotation, e);
        }
    }

    private static void invoke(Class<?> clazz, Method method, Object[] values) {
        try {
            // Each call builds a new instance, so a field that one step sets on a step class is
            // not seen by the next step.
            method.invoke(clazz.getDeclaredConstructor().newInstance(), values);
        } catch (InvocationTargetException e) {
            // The step's own RuntimeException or Error is rethrown as it is, so callers see its
            // real type; only a checked exception is wrapped.
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to call " + method, e);
        }
    }
}
