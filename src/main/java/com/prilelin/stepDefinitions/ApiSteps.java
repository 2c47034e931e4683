/*
 * Builds an HTTP request across consecutive Cucumber steps and then sends it. The compose step
 * stores method, URL and headers in static fields, an optional JSON step attaches a body, and the
 * execute step hands everything to ApiClient together with the name to save the response under.
 * Because the fields are static, request state carries across step-class instances and scenarios
 * until the next compose step overwrites it.
 */
package com.prilelin.stepDefinitions;

import com.prilelin.cache.CacheManager;
import com.prilelin.enumerator.HttpMethod;
import com.prilelin.utils.ApiClient;

import io.cucumber.docstring.DocString;
import io.cucumber.java.en.And;

import java.lang.reflect.MalformedParametersException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.DataBindingException;

public class ApiSteps extends BaseSteps {

    private static String _url = null;
    private static HttpMethod _method;
    /**
     * Replaced only when a compose step has a non-empty table, so an empty table keeps the
     * previous headers; still null before any such compose, which makes the JSON step fail.
     */
    private static Map<String, String> _headers = null;
    private static String _payload = null;

    public ApiSteps() {
        super();
    }

    @And("^compose a (get|post|put|patch|delete) request to \"([^\"]*)\" with headers$")
    public void composeAPIRequest(String method
            , String url
            , Map<String, String> params) {

        if (isStepExecutable()) {
            _method = HttpMethod.findByValue(method);
            _url = url;
            // A body is given only by a JSON step after this compose step.
            _payload = null;

            if (params != null && !params.isEmpty()) {
                _headers = resolveHeaders(params);
            }

            // Placeholders are filled from the table's param: and param-var: rows in table order,
            // e.g. URL /users/$1 with row param:id | 42 becomes /users/42.
            if (url.contains("$1")) {
                _url = resolveVariables(url, filterVariables(params));
            }

        }
    }

    @And("with the below JSON request")
    public void withTheBelowJSONRequest(DocString request) {
        if (isStepExecutable()) {
            // These three checks stop the body from being attached before a compose step has set
            // up the request.
            if (_url == null) {
                throw new RuntimeException("URL not found, compose step is the pre-requisite" +
                        " of this step.");
            }

            if (_method == null) {
                throw new RuntimeException("Http method not found, compose step is " +
                        "the pre-requisite of this step.");
            }

            if (_headers == null) {
                throw new RuntimeException("Headers not found, compose step is the pre-requisite" +
                        " of this step.");
            }
            _payload = request.getContent();
        }
    }

    @And("^execute and save the response as \"([^\"]*)\"$")
    public void saveTheResponse(String variable) {
        if (isStepExecutable()) {
            // No checks here: the request is sent with whatever the static fields hold at this
            // moment.
            ApiClient.callRestfulAPI(_method, _url, _headers
                    , _payload, variable);
        }
    }

    /**
     * Rows without any header:, param: or param-var: marker are copied as literal headers. For a
     * header: row the value is a cache key, used both as the header name and to look up the header
     * value, e.g. header:auth | token gives header token with the cached value of token; a missing
     * cache entry throws DataBindingException. param rows are ignored here and only feed URL
     * placeholders.
     */
    private Map<String, String> resolveHeaders(Map<String, String> params) throws
            MalformedParametersException, DataBindingException {
        Map<String, String> headers = new HashMap<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!e.getKey().contains("header:")
                    && !e.getKey().contains("param:")
                    && !e.getKey().contains("param-var:")) {
                headers.put(e.getKey(), e.getValue());
            }
            if (e.getKey().contains("header:")) {
                if (CacheManager.getInstance().get(e.getValue()) == null) {
                    throw new DataBindingException("call api header variable\\'s value is expected in cache."
                            , new RuntimeException());
                }
                headers.put(e.getValue(), (String) CacheManager.getInstance().get(e.getValue()));
            }
        }
        return headers;
    }
}
