/*
 * Sends one nodebalancer.config.list request to the Linode API at api.linode.com and returns the
 * reply as raw text or as a Jackson JsonNode. The constructor fills the parameters map with the
 * API key, the NodeBalancer ID and the action, and withConfigId may add a ConfigID. asString or
 * asJson then turns each non-null entry into a query parameter. Because methodType starts as GET,
 * both request methods take their GET branch.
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

public final class ListNodeBalancerConfigBuilder {

    private RestTemplate restTemplate;
    /**
     * Query parameters under the API's own names; a null value stays in the map but is left out of
     * the URI.
     */
    private Map<String, Object> parameters;
    private Map<String, Object> postParameters;
    private HttpMethod methodType = HttpMethod.GET;

    public ListNodeBalancerConfigBuilder(String apiKey, Integer nodeBalancerId) {
        restTemplate = new RestTemplate();
        parameters = new HashMap<String, Object>();
        postParameters = new HashMap<String, Object>();
        parameters.put("api_key", apiKey);
        parameters.put("NodeBalancerID", nodeBalancerId);
        parameters.put("api_action", "nodebalancer.config.list");
    }

    public String asString() {
        // Values are written straight into the query string here, whereas asJson adds URI template
        // variables and lets RestTemplate fill them from the map.
        UriComponentsBuilder b = UriComponentsBuilder.fromUriString("https://api.linode.com/").path("");
        for (String key : parameters.keySet()) {
            Object maybeParam = parameters.get(key);
            if (maybeParam != null) {
                b.queryParam(key, maybeParam.toString());
            }
        }
        String uriString = b.build().toUriString();
        if (HttpMethod.POST.equals(methodType)) {
            UriComponentsBuilder postParamBuilder = UriComponentsBuilder.fromUriString("").path("");
            for (String key : postParameters.keySet()) {
                postParamBuilder.queryParam(key, postParameters.get(key).toString());
            }
            String postParameterString = postParamBuilder.build().toUriString();
            String result = restTemplate.postForObject(uriString, postParameterString, String.class, parameters);
            return result;
        }
        else {
            // Each call sends a new request, and RestTemplate's default error handler throws on a
            // 4xx or 5xx status instead of returning the body.
            String result = restTemplate.getForObject(uriString, String.class, parameters);
            return result;
        }
    }

    public JsonNode asJson() {
        UriComponentsBuilder b = UriComponentsBuilder.fromUriString("https://api.linode.com/").path("");
        for (String key : parameters.keySet()) {
            Object maybeParam = parameters.get(key);
            if (maybeParam != null) {
                // Adds a template such as ConfigID={ConfigID}, which RestTemplate expands from the
                // parameters map and encodes, so ConfigID 7 is sent as ConfigID=7.
                b.queryParam(key, "{" + key + "}");
            }
        }
        String uriString = b.build().toUriString();
        if (HttpMethod.POST.equals(methodType)) {
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
            UriComponentsBuilder postParamBuilder = UriComponentsBuilder.fromUriString("http://placeholder.com");
            for (String key : postParameters.keySet()) {
                Object maybeParam = postParameters.get(key);
                if (maybeParam != null) {
                    postParamBuilder.queryParam(key, maybeParam.toString());
                }
            }
            String postParameterString = postParamBuilder.build().toUriString().replaceAll("http://placeholder.com\\?", "");
            HttpEntity<String> entity = new HttpEntity<String>(postParameterString, headers);
            JsonNode result = restTemplate.postForObject(uriString, entity, JsonNode.class, parameters);
            return result;
        }
        else {
            JsonNode result = restTemplate.getForObject(uriString, JsonNode.class, parameters);
            return result;
        }
    }

    /**
     * ConfigID to list
     *
     * @param configId ConfigID to list
     */
    public ListNodeBalancerConfigBuilder withConfigId(Integer configId) {
    	// A null configId leaves ConfigID out of the request, and a later call replaces an earlier
    	// value.
    	parameters.put("ConfigID", configId);
        return this;
    }
}
