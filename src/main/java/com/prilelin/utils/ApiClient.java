/*
 * Sends one HTTP request through RestAssured and stores the Response in the shared CacheManager
 * under the caller's variable name, so later steps can read it by that name. Log lines record the
 * method and URL before the call and the status code after it.
 */
package com.prilelin.utils;

import com.prilelin.cache.CacheManager;
import com.prilelin.enumerator.HttpMethod;

import io.restassured.RestAssured;
import io.restassured.response.Response;
import io.restassured.specification.RequestSpecification;

import java.util.Map;

import org.apache.log4j.Logger;

public class ApiClient {
    private static final Logger log = Logger.getLogger(ApiClient.class);

    private ApiClient() {
    }

    /**
     * Sends the request and caches its Response under the variable. A null payload sends no body.
     */
    public static Response callRestfulAPI(HttpMethod method, String url, Map<String, String> headers,
                                          String payload, String variable) {
        RequestSpecification request = RestAssured.given().headers(headers);
        if (payload != null) {
            request.body(payload);
        }
        log.info("Sending " + method + " request to " + url);
        // The verb sent is the HttpMethod constant's name, so a constant named GET sends GET.
        Response response = request.request(method.name(), url);
        log.info("Response status: " + response.getStatusCode());
        // A later call with the same variable replaces the earlier Response.
        CacheManager.getInstance().put(variable, response);
        return response;
    }
}
