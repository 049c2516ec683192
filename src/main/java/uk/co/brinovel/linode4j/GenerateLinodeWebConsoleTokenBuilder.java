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

public final class GenerateLinodeWebConsoleTokenBuilder {

    /**
     * Created in the constructor and reused by both send methods.
     */
    private RestTemplate restTemplate;
    /**
     * Query parameters by name. Null entries are kept but never sent.
     */
    private Map<String, Object> parameters;
    /**
     * Body fields for the POST branches only; initially empty.
     */
    private Map<String, Object> postParameters;
    private HttpMethod methodType = HttpMethod.GET; //default method

    /**
     * A null linodeId means the LinodeID parameter is left out of the query.
     */
    public GenerateLinodeWebConsoleTokenBuilder(String apiKey, Integer linodeId) {
        restTemplate = new RestTemplate();
        parameters = new HashMap<>();
        postParameters = new HashMap<>();

        parameters.put("api_key", apiKey);
        parameters.put("LinodeID", linodeId);
        parameters.put("api_action", "linode.webconsoletoken");
    }

    /**
     * Writes values into the URL via toString, skipping nulls, with the order set by HashMap
     * iteration, such as ?LinodeID=4&api_key=...&api_action=linode.webconsoletoken. The parameters
     * map passed to RestTemplate has no placeholders to fill in this URL.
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
            // The empty base yields only "?k=v&..." from toUriString, and that text is posted.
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
     * Puts a "{key}" placeholder in the template for each non-null value and leaves substitution
     * and encoding to RestTemplate. For example, LinodeID=4 is expanded from {LinodeID}. The reply
     * is parsed into a JsonNode.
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
            // Gives the builder a full URL to render the pairs onto. The regex below removes the
            // base and its '?', leaving a form body.
            final UriComponentsBuilder postParamBuilder = fromUriString("http://placeholder.com");
            for (final String key : postParameters.keySet()) {
                Object maybeParam = postParameters.get(key);
                if (maybeParam != null) {
                    postParamBuilder.queryParam(key, maybeParam.toString());
                }
            }
            String postParameterString = postParamBuilder.build().toUriString()
                    .replaceAll("http://placeholder.com\\?", "");
            // The body is sent with the form-urlencoded header.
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
