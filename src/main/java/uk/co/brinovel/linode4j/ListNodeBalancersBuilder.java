/*
 * Sends one nodebalancer.list request to the Linode API and returns the reply as text or as a
 * JsonNode. The constructor puts only the API key and the action into the parameters map, and
 * withNodeBalancerId may narrow the list to one NodeBalancer. asString and asJson each rebuild the
 * URI from the map on every call and send a fresh request, using the GET branch because methodType
 * starts as GET.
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

public final class ListNodeBalancersBuilder {

    private RestTemplate restTemplate;
    /**
     * Query parameters that both request methods read at call time; entries with null values are
     * skipped.
     */
    private Map<String, Object> parameters;
    private Map<String, Object> postParameters;
    private HttpMethod methodType = HttpMethod.GET;

    public ListNodeBalancersBuilder(String apiKey) {
        restTemplate = new RestTemplate();
        parameters = new HashMap<String, Object>();
        postParameters = new HashMap<String, Object>();
        parameters.put("api_key", apiKey);
        parameters.put("api_action", "nodebalancer.list");
    }

    public String asString() {
        // The empty path leaves the base URI as it is, so every parameter goes into the query
        // string.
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
            // Returns the body exactly as the server sent it; RestTemplate throws on an error
            // status by default.
            String result = restTemplate.getForObject(uriString, String.class, parameters);
            return result;
        }
    }

    public JsonNode asJson() {
        UriComponentsBuilder b = UriComponentsBuilder.fromUriString("https://api.linode.com/").path("");
        for (String key : parameters.keySet()) {
            Object maybeParam = parameters.get(key);
            if (maybeParam != null) {
                // The value is not written here; a template like NodeBalancerID={NodeBalancerID}
                // is filled from the map and encoded by RestTemplate.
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
            // With no non-null form fields the builder yields just the base URI, so the replace
            // finds no question mark and the base itself would remain as the body.
            String postParameterString = postParamBuilder.build().toUriString().replaceAll("http://placeholder.com\\?", "");
            HttpEntity<String> entity = new HttpEntity<String>(postParameterString, headers);
            JsonNode result = restTemplate.postForObject(uriString, entity, JsonNode.class, parameters);
            return result;
        }
        else {
            // The body is converted into a JsonNode by RestTemplate's message converters.
            JsonNode result = restTemplate.getForObject(uriString, JsonNode.class, parameters);
            return result;
        }
    }

    /**
     * NodeBalancerID to list
     *
     * @param nodeBalancerId NodeBalancerID to list
     */
    public ListNodeBalancersBuilder withNodeBalancerId(Integer nodeBalancerId) {
    	// Without this call the request carries only the key and the action; a null value has the
    	// same effect.
    	parameters.put("NodeBalancerID", nodeBalancerId);
        return this;
    }
}
