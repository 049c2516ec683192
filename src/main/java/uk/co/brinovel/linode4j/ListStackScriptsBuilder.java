/*
 * Sends one stackscript.list request to the Linode API and returns the reply as text or as a
 * JsonNode. The constructor stores the API key and the action in the parameters map, and
 * withStackScriptID may add a StackScriptID. asString and asJson read the map on each call, add
 * every non-null entry as a query parameter and take the GET branch, since methodType starts as
 * GET.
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

public final class ListStackScriptsBuilder {

    private RestTemplate restTemplate;
    /**
     * Holds API key, action and optional filter; put replaces any earlier value under the same
     * key.
     */
    private Map<String, Object> parameters;
    private Map<String, Object> postParameters;
    /**
     * Chooses the branch in asString and asJson; a form POST uses postParameters as its body.
     */
    private HttpMethod methodType = HttpMethod.GET;

    public ListStackScriptsBuilder(String apiKey) {
        restTemplate = new RestTemplate();
        parameters = new HashMap<String, Object>();
        postParameters = new HashMap<String, Object>();
        parameters.put("api_key", apiKey);
        parameters.put("api_action", "stackscript.list");
    }

    public String asString() {
        // Builds the query with literal values, e.g. api_action=stackscript.list, in HashMap
        // order.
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
            // Sends the request and returns the raw response body.
            String result = restTemplate.getForObject(uriString, String.class, parameters);
            return result;
        }
    }

    public JsonNode asJson() {
        UriComponentsBuilder b = UriComponentsBuilder.fromUriString("https://api.linode.com/").path("");
        for (String key : parameters.keySet()) {
            Object maybeParam = parameters.get(key);
            if (maybeParam != null) {
                // URI template variables let RestTemplate encode each value as it expands the URI
                // from the parameters map.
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
            // The fields are formatted as a query on the base URI, then the base and question mark
            // are removed so only key=value pairs remain as the urlencoded body.
            String postParameterString = postParamBuilder.build().toUriString().replaceAll("http://placeholder.com\\?", "");
            HttpEntity<String> entity = new HttpEntity<String>(postParameterString, headers);
            JsonNode result = restTemplate.postForObject(uriString, entity, JsonNode.class, parameters);
            return result;
        }
        else {
            // Each asJson call sends a new request; RestTemplate throws on a 4xx or 5xx status.
            JsonNode result = restTemplate.getForObject(uriString, JsonNode.class, parameters);
            return result;
        }
    }

    /**
     * Limit results to a specific stackscript. Optional.
     *
     * @param stackScriptID Limit results to a specific stackscript. Optional.
     */
    public ListStackScriptsBuilder withStackScriptID(Integer stackScriptID) {
    	// A null stackScriptID leaves StackScriptID out of the request, and the builder is
    	// returned for chaining.
    	parameters.put("StackScriptID", stackScriptID);
        return this;
    }
}
