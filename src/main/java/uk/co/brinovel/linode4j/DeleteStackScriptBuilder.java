package uk.co.brinovel.linode4j;

import static org.springframework.http.HttpMethod.POST;
import static org.springframework.web.util.UriComponentsBuilder.fromUriString;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public final class DeleteStackScriptBuilder {

    /**
     * A single client made in the constructor and used by both send paths.
     */
    private RestTemplate restTemplate;
    /**
     * API parameters to place in the query. Null values are kept but left out of the URL.
     */
    private Map<String, Object> parameters;
    /**
     * Body fields used only on the POST branch; empty after construction.
     */
    private Map<String, Object> postParameters;
    private HttpMethod methodType = HttpMethod.GET; //default method

    /**
     * If stackScriptID is null, the StackScriptID parameter is left out of the request.
     */
    public DeleteStackScriptBuilder(String apiKey, Integer stackScriptID) {
        restTemplate = new RestTemplate();
        parameters = new HashMap<>();
        postParameters = new HashMap<>();

        parameters.put("api_key", apiKey);
        parameters.put("StackScriptID", stackScriptID);
        parameters.put("api_action", "stackscript.delete");
    }

    /**
     * Appends each non-null value as plain text through toString. The query order is HashMap
     * order, not insertion order, for example
     * ?StackScriptID=12&api_key=...&api_action=stackscript.delete. The map handed to RestTemplate
     * has no placeholders to fill here.
     */
    public String asString() {
        final UriComponentsBuilder b = fromUriString("https://api.linode.com/").path("");
        for (final String key : parameters.keySet()) {
            Object maybeParam = parameters.get(key);
            if (maybeParam != null) {
                b.queryParam(key, maybeParam.toString());
            }
        }

        final String uriString = b.build().toUriString();

        if (POST.equals(methodType)) {
            // The empty base leaves toUriString with just "?a=1&b=2", which is sent as the body
            // string.
            final UriComponentsBuilder postParamBuilder = fromUriString("").path("");
            for (final String key : postParameters.keySet()) {
                postParamBuilder.queryParam(key, postParameters.get(key).toString());
            }
            final String postParameterString = postParamBuilder.build().toUriString();
            final String result = restTemplate.postForObject(uriString,
                    postParameterString,
                    String.class, parameters);
            return result;
        } else {
            final String result = restTemplate.getForObject(uriString, String.class, parameters);
            return result;
        }
    }

    /**
     * Leaves a "{key}" placeholder per non-null value and lets RestTemplate substitute from
     * parameters, which encodes each value as it expands. For example, StackScriptID
     * {StackScriptID} with 12 becomes StackScriptID=12. The JSON reply is parsed into a JsonNode.
     */
    public JsonNode asJson() {
        final UriComponentsBuilder b = fromUriString("https://api.linode.com/").path("");
        for (final String key : parameters.keySet()) {
            Object maybeParam = parameters.get(key);
            if (maybeParam != null) {
                b.queryParam(key, "{"+key+"}");
            }
        }
        final String uriString = b.build().toUriString();

        if (POST.equals(methodType)) {
            final HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
            // A throwaway base so the builder has a URL to hang the pairs on. The regex below
            // removes it and its '?', leaving "a=1&b=2".
            final UriComponentsBuilder postParamBuilder = fromUriString("http://placeholder.com");
            for (final String key : postParameters.keySet()) {
                Object maybeParam = postParameters.get(key);
                if (maybeParam != null) {
                    postParamBuilder.queryParam(key, maybeParam.toString());
                }
            }
            String postParameterString = postParamBuilder.build().toUriString()
                    .replaceAll("http://placeholder.com\\?", "");
            // Pairs the form text with the form-urlencoded content type.
            HttpEntity<String> entity = new HttpEntity<String>(postParameterString, headers);

            final JsonNode result = restTemplate.postForObject(uriString,
                    entity,
                    JsonNode.class, parameters);
            return result;
        } else {
            final JsonNode result = restTemplate.getForObject(uriString, JsonNode.class, parameters);
            return result;
        }
    }

}
