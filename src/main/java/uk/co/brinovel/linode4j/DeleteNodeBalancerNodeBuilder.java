/*
 * Sends one "nodebalancer.node.delete" call for a single node id to the Linode API and returns the
 * reply as text or as a JsonNode. The constructor stores the key, the id and the action in the
 * parameters map, and each send method builds a fresh request from that map. The request is a GET
 * unless methodType holds POST, in which case postParameters becomes the request body. The two
 * send methods differ in how values reach the URL: asString writes them in directly, while asJson
 * leaves placeholders for RestTemplate to fill.
 */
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

public final class DeleteNodeBalancerNodeBuilder {

    /**
     * Created once here and shared by every request this builder sends.
     */
    private RestTemplate restTemplate;
    /**
     * Query parameters by API name. A null entry is kept in the map but skipped when the URL is
     * built.
     */
    private Map<String, Object> parameters;
    /**
     * Consulted only when methodType is POST; starts empty.
     */
    private Map<String, Object> postParameters;
    private HttpMethod methodType = HttpMethod.GET; //default method

    /**
     * A null nodeId ends up absent from the query string, not sent as an empty value.
     */
    public DeleteNodeBalancerNodeBuilder(String apiKey, Integer nodeId) {
        restTemplate = new RestTemplate();
        parameters = new HashMap<>();
        postParameters = new HashMap<>();

        parameters.put("api_key", apiKey);
        parameters.put("NodeID", nodeId);
        parameters.put("api_action", "nodebalancer.node.delete");
    }

    /**
     * Each non-null value goes into the URL through toString. HashMap order decides the query
     * order, such as ?NodeID=3&api_key=...&api_action=nodebalancer.node.delete. The parameters map
     * passed at the end finds no placeholders to fill in this template.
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
            // With an empty base, toUriString returns only "?k=v&...", which becomes the posted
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
     * Builds a "{key}" template entry for every non-null value. RestTemplate expands these from
     * parameters, so a NodeID of 3 arrives as NodeID=3 and values are encoded during expansion.
     * The reply is converted to a JsonNode.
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
            final UriComponentsBuilder postParamBuilder = fromUriString("http://placeholder.com");
            for (final String key : postParameters.keySet()) {
                Object maybeParam = postParameters.get(key);
                if (maybeParam != null) {
                    postParamBuilder.queryParam(key, maybeParam.toString());
                }
            }
            String postParameterString = postParamBuilder.build().toUriString()
                    .replaceAll("http://placeholder.com\\?", "");
            // The body is paired with the form-urlencoded header set above.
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
