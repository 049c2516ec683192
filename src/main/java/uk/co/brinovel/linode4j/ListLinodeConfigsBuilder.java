/*
 * Builds and sends a linode.config.list request for one Linode and returns the reply as text or as
 * a JsonNode. The constructor fills a parameter map with the key, the action and the required
 * Linode id, and withConfigId adds an optional config id. asString and asJson each read that map
 * afresh and send it as the query string of a GET to the API root. Calls can be chained and
 * repeated, because sending a request leaves the map unchanged.
 */
package uk.co.brinovel.linode4j;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Builder pattern implementation for linode.config.list Linode API call
 *
 */
public final class ListLinodeConfigsBuilder {
    private RestTemplate restTemplate;
    /**
     * Holds every query parameter under its API name; its contents at call time decide the
     * request, and null entries are skipped.
     */
    private Map<String, Object> parameters;
    private Map<String, Object> postParameters;
    private HttpMethod methodType = HttpMethod.GET;

    /**
     * @param apiKey Your Linode API key
     * @param linodeId LinodeID
     */
    public ListLinodeConfigsBuilder(String apiKey, Integer linodeId) {
        this.restTemplate = new RestTemplate();
        this.parameters = new HashMap<>();
        this.postParameters = new HashMap<>();
        parameters.put("api_key", apiKey);
        // LinodeID is taken at construction rather than through a setter; if null is passed, the
        // null check in both output methods leaves it out of the query.
        parameters.put("LinodeID", linodeId);
        parameters.put("api_action", "linode.config.list");
    }
   
    /**
     * List Linode Configs
     *
     * @return String representation of the result from Linode API
     */
    public String asString() {
        // The path("") call adds no path segment, so requests go to the root of the API host with
        // every argument in the query string.
        UriComponentsBuilder b = UriComponentsBuilder.fromUriString("https://api.linode.com/").path("");
        for (String key : parameters.keySet()) {
            Object maybeParam = parameters.get(key);
            if (maybeParam != null) {
                // Integer values become their decimal text, so ConfigID 12 appears as ConfigID=12.
                b = b.queryParam(key, maybeParam.toString());
            }
        }
        String result;
        String uriString = b.build().toUriString();
        if (HttpMethod.POST.equals(this.methodType)) {
            UriComponentsBuilder postParamBuilder = UriComponentsBuilder.fromUriString("").path("");
            for (String key : postParameters.keySet()) {
                postParamBuilder = postParamBuilder.queryParam(key, postParameters.get(key).toString());
            }
            String postParameterString = postParamBuilder.build().toUriString();
            result = restTemplate.postForObject(uriString, postParameterString, String.class, parameters);
            return result;
        }
        // With RestTemplate's default error handler, a non-2xx status raises an exception; an
        // error reported inside a successful body is returned unchanged.
        result = restTemplate.getForObject(uriString, String.class, parameters);
        return result;
    }
    
    /**
     * List Linode Configs
     *
     * @return JSON representation of the result from Linode API
     */
    public JsonNode asJson() {
        UriComponentsBuilder b = UriComponentsBuilder.fromUriString("https://api.linode.com/").path("");
        for (String key : parameters.keySet()) {
            Object maybeParam = parameters.get(key);
            if (maybeParam != null) {
                // Unlike asString, only a {key} placeholder goes into the URI here, so
                // RestTemplate expands the values instead of having them pasted in; skipping null
                // values means no placeholder is left unfilled.
                b = b.queryParam(key, "{" + key + "}");
            }
        }
        JsonNode result;
        String uriString = b.build().toUriString();
        if (HttpMethod.POST.equals(this.methodType)){
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
            
            UriComponentsBuilder postParamBuilder = UriComponentsBuilder.fromUriString("http://placeholder.com");
            for (String key : postParameters.keySet()) {
                Object maybeParam = postParameters.get(key);
                if (maybeParam != null) {
                    postParamBuilder = postParamBuilder.queryParam(key, maybeParam.toString());
                }
            }
            
            String postParameterString = postParamBuilder.build().toUriString();
            postParameterString = postParameterString.replaceAll("http://placeholder.com\\?", "");
            HttpEntity<String> entity = new HttpEntity<>(postParameterString, headers);
            result = restTemplate.postForObject(uriString, entity, JsonNode.class, parameters);
            return result;
        }
        // The map supplies the placeholder values, for example LinodeID=3 and ConfigID=12, and the
        // JSON body is parsed into a tree.
        result = restTemplate.getForObject(uriString, JsonNode.class, parameters);
        return result;
    }
    
    // Builder methods for optional parameters
    
    /** 
     * @param configId ConfigID
     * @return this for builder pattern
     */
    public ListLinodeConfigsBuilder withConfigId(Integer configId) {
        // Calling this again overwrites the previous ConfigID, and passing null removes it from
        // the request because null values are skipped when the URI is built.
        parameters.put("ConfigID", configId);
        return this;
    }
 
}
