/*
 * Sends one linode.mutate request for a single Linode to the Linode API and returns the reply as
 * text or as a JsonNode. The constructor puts the API key, the LinodeID and the action into the
 * parameters map; no setter adds more, so these three entries make up the whole query. Both
 * asString and asJson build the URI from the map and take the GET branch, since methodType starts
 * as GET.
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

public final class MutateLinodeBuilder {

    private RestTemplate restTemplate;
    private Map<String, Object> parameters;
    /**
     * Form body fields used only in the POST branch; the constructor leaves the map empty.
     */
    private Map<String, Object> postParameters;
    private HttpMethod methodType = HttpMethod.GET;

    public MutateLinodeBuilder(String apiKey, Integer linodeId) {
        restTemplate = new RestTemplate();
        parameters = new HashMap<String, Object>();
        // Keys are the Linode API's names, e.g. LinodeID; a null linodeId is stored but skipped
        // when building the query.
        postParameters = new HashMap<String, Object>();
        parameters.put("api_key", apiKey);
        parameters.put("LinodeID", linodeId);
        parameters.put("api_action", "linode.mutate");
    }

    public String asString() {
        // Starts from the API root with an empty path, so all parameters go into the query string.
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
            // Returns the raw body; RestTemplate throws instead on a 4xx or 5xx status by default.
            String result = restTemplate.getForObject(uriString, String.class, parameters);
            return result;
        }
    }

    public JsonNode asJson() {
        UriComponentsBuilder b = UriComponentsBuilder.fromUriString("https://api.linode.com/").path("");
        for (String key : parameters.keySet()) {
            Object maybeParam = parameters.get(key);
            if (maybeParam != null) {
                // Adds LinodeID={LinodeID} style templates that RestTemplate fills from the
                // parameters map and encodes.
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
            // Stripping the base URI and its question mark from the built URI leaves a urlencoded
            // body such as a=1&b=2.
            String postParameterString = postParamBuilder.build().toUriString().replaceAll("http://placeholder.com\\?", "");
            HttpEntity<String> entity = new HttpEntity<String>(postParameterString, headers);
            JsonNode result = restTemplate.postForObject(uriString, entity, JsonNode.class, parameters);
            return result;
        }
        else {
            // RestTemplate's message converters parse the response body into a JsonNode.
            JsonNode result = restTemplate.getForObject(uriString, JsonNode.class, parameters);
            return result;
        }
    }
}
