/*
 * Sends one nodebalancer.node.list request to the Linode API and returns the reply as text or as a
 * JsonNode. The constructor stores the API key, the ConfigID and the action in the parameters map,
 * and withNodeId may add a NodeID before asString or asJson reads the map. Each non-null entry
 * becomes a query parameter, and the GET branch runs because methodType starts as GET.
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

public final class ListNodeBalancerNodesBuilder {

    private RestTemplate restTemplate;
    private Map<String, Object> parameters;
    private Map<String, Object> postParameters;
    /**
     * Picks the GET or form-POST branch in both request methods.
     */
    private HttpMethod methodType = HttpMethod.GET;

    public ListNodeBalancerNodesBuilder(String apiKey, Integer configId) {
        // Each builder has its own RestTemplate with default message converters, which produce the
        // String and JsonNode results.
        restTemplate = new RestTemplate();
        parameters = new HashMap<String, Object>();
        postParameters = new HashMap<String, Object>();
        parameters.put("api_key", apiKey);
        parameters.put("ConfigID", configId);
        parameters.put("api_action", "nodebalancer.node.list");
    }

    public String asString() {
        // The question mark and each key=value pair are appended in HashMap order, so the query
        // order does not follow insertion order.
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
            // The parameters map is passed as URI variables, but this string holds literal values,
            // so nothing in it is expanded.
            String result = restTemplate.getForObject(uriString, String.class, parameters);
            return result;
        }
    }

    public JsonNode asJson() {
        UriComponentsBuilder b = UriComponentsBuilder.fromUriString("https://api.linode.com/").path("");
        for (String key : parameters.keySet()) {
            Object maybeParam = parameters.get(key);
            if (maybeParam != null) {
                // Writes NodeID={NodeID} style templates; at send time RestTemplate looks up each
                // name in the parameters map and encodes the value.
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
            // Removing the base and its question mark leaves a form body such as a=1&b=2 for the
            // urlencoded entity.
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
     * NodeID to list
     *
     * @param nodeId NodeID to list
     */
    public ListNodeBalancerNodesBuilder withNodeId(Integer nodeId) {
    	// Calls chain because this builder is returned; a null nodeId omits NodeID from the query.
    	parameters.put("NodeID", nodeId);
        return this;
    }
}
