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
 * Shows the API specification of the methods available in the API.
 */
public final class ApiSpecBuilder {
    /**
     * Created once per builder in the constructor and reused by every call.
     */
    private RestTemplate restTemplate;
    private Map<String, Object> parameters;
    private Map<String, Object> postParameters;

    private HttpMethod methodType = HttpMethod.GET;

    public ApiSpecBuilder(String apiKey) {
        this.restTemplate = new RestTemplate();
        this.parameters = new HashMap<>();
        this.postParameters = new HashMap<>();
        // A null key is allowed here but is then left out of the query by the request methods'
        // null checks.
        this.parameters.put("api_key", apiKey);
        this.parameters.put("api_action", "api.spec");
    }

    @SuppressWarnings("unchecked")
    public String asString() {
        UriComponentsBuilder builder = UriComponentsBuilder
                .fromUriString("https://api.linode.com/").path("");
        for (String key : parameters.keySet()) {
            Object maybeParam = parameters.get(key);
            if (maybeParam != null) {
                builder = builder.queryParam(key, maybeParam.toString());
            }
        }
        String uriString = builder.build().toUriString();

        if (HttpMethod.POST.equals(methodType)) {
            UriComponentsBuilder postParamBuilder = UriComponentsBuilder
                    .fromUriString("").path("");
            for (String key : postParameters.keySet()) {
                postParamBuilder = postParamBuilder.queryParam(key, postParameters.get(key).toString());
            }

            String postParameterString = postParamBuilder.build().toUriString();

            String result = restTemplate.postForObject(uriString, postParameterString,
                    String.class, this.parameters);
            return result;
        }

        // RestTemplate returns the body as text; error statuses raise RestClientException
        // subclasses under its default error handler.
        String result = restTemplate.getForObject(uriString, String.class, this.parameters);
        return result;
    }

    @SuppressWarnings("unchecked")
    public JsonNode asJson() {
        UriComponentsBuilder builder = UriComponentsBuilder
                .fromUriString("https://api.linode.com/").path("");
        for (String key : parameters.keySet()) {
            Object maybeParam = parameters.get(key);
            if (maybeParam != null) {
                // Writing "{" + key + "}" rather than the value defers substitution and encoding
                // to RestTemplate, which reads each variable from the map passed below.
                builder = builder.queryParam(key, "{" + key + "}");
            }
        }
        String uriString = builder.build().toUriString();

        if (HttpMethod.POST.equals(methodType)) {

            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

            UriComponentsBuilder postParamBuilder = UriComponentsBuilder
                    .fromUriString("http://placeholder.com");
            for (String key : postParameters.keySet()) {
                Object maybeParam = postParameters.get(key);
                if (maybeParam != null) {
                    postParamBuilder = postParamBuilder.queryParam(key, maybeParam.toString());
                }
            }

            String postParameterString = postParamBuilder.build().toUriString()
                    .replaceAll("http://placeholder.com\\?", "");

            HttpEntity<String> entity = new HttpEntity<>(postParameterString, headers);

            JsonNode result = restTemplate.postForObject(uriString, entity,
                    JsonNode.class, this.parameters);
            return result;
        }

        // Jackson parses the body into a tree; a reply with no body yields null.
        JsonNode result = restTemplate.getForObject(uriString, JsonNode.class, this.parameters);
        return result;
    }

}
