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

public final class DeleteNodeBalancerConfigBuilder {

    /**
     * One client per builder, created in the constructor and reused by both send methods.
     */
    private RestTemplate restTemplate;
    /**
     * Query parameters keyed by their API name. A null value stays in the map but both send
     * methods leave it out of the URL.
     */
    private Map<String, Object> parameters;
    /**
     * Body fields read only on the POST branches; the constructor leaves this map empty.
     */
    private Map<String, Object> postParameters;
    /**
     * Chooses between the GET and POST branches in asString and asJson.
     */
    private HttpMethod methodType = HttpMethod.GET; //default method

    /**
     * A null id is stored as null, so the parameter is dropped from the query rather than sent
     * empty.
     */
    public DeleteNodeBalancerConfigBuilder(String apiKey, Integer nodeBalancerId, Integer configId) {
        restTemplate = new RestTemplate();
        parameters = new HashMap<>();
        postParameters = new HashMap<>();

        parameters.put("api_key", apiKey);
        parameters.put("NodeBalancerID", nodeBalancerId);
        parameters.put("ConfigID", configId);
        parameters.put("api_action", "nodebalancer.config.delete");
    }

    /**
     * Writes each value into the URL with toString. It also passes the map as URI variables, but
     * the URL has no {name} placeholders of its own for them to fill. Query order follows HashMap
     * iteration, not the order of the puts, so it may come out as
     * ?ConfigID=7&api_action=...&NodeBalancerID=5.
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
            // The empty base makes toUriString yield only the query part, such as "?a=1&b=2", and
            // that string is posted as the body.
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
            // With RestTemplate's default error handler, an error status is thrown as a
            // RestClientException instead of being returned as text.
            final String result = restTemplate.getForObject(uriString, String.class, parameters);
            return result;
        }
    }

    /**
     * Unlike asString, this puts a "{key}" placeholder for each non-null value and lets
     * RestTemplate fill it from parameters, so values are encoded during expansion. For example,
     * ConfigID=7 becomes ?ConfigID={ConfigID} in the template and ?ConfigID=7 on the wire. The
     * reply body is read into a JsonNode.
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
            // The dummy base gives the builder a full URL to append the pairs to. The replaceAll
            // below strips the base together with its '?', leaving "k1=v1&k2=v2".
            final UriComponentsBuilder postParamBuilder = fromUriString("http://placeholder.com");
            for (final String key : postParameters.keySet()) {
                Object maybeParam = postParameters.get(key);
                if (maybeParam != null) {
                    postParamBuilder.queryParam(key, maybeParam.toString());
                }
            }
            String postParameterString = postParamBuilder.build().toUriString()
                    .replaceAll("http://placeholder.com\\?", "");
            // The form-urlencoded header set above travels with this body, so the pairs are read
            // as form fields.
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
