/*
 * Sends one "user.getapikey" call carrying a username and password, plus an optional token, expiry
 * and label, and returns the reply as text or as a JsonNode. The constructor fills the parameters
 * map and also gives the RestTemplate a URI factory that encodes each expanded value as a whole.
 * Both send methods place a "{key}" placeholder for every non-null value, so every value passes
 * through that encoder. The optional with... methods add to the same map and return the builder,
 * so they must run before asString or asJson. The request is a GET unless methodType holds POST.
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
import org.springframework.web.util.DefaultUriBuilderFactory;
import org.springframework.web.util.UriComponentsBuilder;

public final class GetApiKeyBuilder {

    /**
     * The client whose URI handler is replaced in the constructor. Every request this builder
     * sends is expanded by that handler.
     */
    private RestTemplate restTemplate;
    /**
     * Credentials, optional settings and the action name. A null entry is kept but not sent.
     */
    private Map<String, Object> parameters;
    /**
     * Body fields for the POST branches only; empty after construction.
     */
    private Map<String, Object> postParameters;
    private HttpMethod methodType = HttpMethod.GET; //default method

    public GetApiKeyBuilder(String apiKey, String username, String password) {
        restTemplate = new RestTemplate();
        DefaultUriBuilderFactory uriFactory = new DefaultUriBuilderFactory();
        // Query values are encoded whole, so that a '+' in them arrives as a plus, not a space.
        uriFactory.setEncodingMode(DefaultUriBuilderFactory.EncodingMode.TEMPLATE_AND_VALUES);
        // Installing the factory on the template means both getForObject and postForObject expand
        // placeholders through this encoding mode.
        restTemplate.setUriTemplateHandler(uriFactory);
        parameters = new HashMap<>();
        postParameters = new HashMap<>();

        parameters.put("api_key", apiKey);
        // The username and password are sent as query values, filled in during expansion.
        parameters.put("username", username);
        parameters.put("password", password);
        parameters.put("api_action", "user.getapikey");
    }

    /**
     * Returns the raw response text. Values are filled into the URL's placeholders when sent, and
     * any null value, an omitted optional setting included, is skipped.
     */
    public String asString() {
        final UriComponentsBuilder b = fromUriString("https://api.linode.com/").path("");
        for (final String key : parameters.keySet()) {
            Object maybeParam = parameters.get(key);
            if (maybeParam != null) {
                b.queryParam(key, "{" + key + "}");
            }
        }

        final String uriString = b.build().toUriString();

        if (POST.equals(methodType)) {
            // The empty base leaves only the "?k=v" query, which is posted as a plain string body.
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
     * Uses the same placeholder scheme as asString, so values are encoded strictly here too. A
     * password of p+q&r, for example, expands to p%2Bq%26r, and the '&' cannot split it into a
     * second parameter. The reply is parsed into a JsonNode.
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
            // The dummy base only lets the pairs be rendered. The regex below removes it with its
            // '?', leaving a form body.
            final UriComponentsBuilder postParamBuilder = fromUriString("http://placeholder.com");
            for (final String key : postParameters.keySet()) {
                Object maybeParam = postParameters.get(key);
                if (maybeParam != null) {
                    postParamBuilder.queryParam(key, maybeParam.toString());
                }
            }
            String postParameterString = postParamBuilder.build().toUriString()
                    .replaceAll("http://placeholder.com\\?", "");
            // This form body is paired with the form-urlencoded header set above.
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

    /**
     * Overwrites any earlier token. Passing null keeps the key but leaves token out of the
     * request.
     */
    public GetApiKeyBuilder withToken(String token) {
        parameters.put("token", token);
        return this;
    }

    /**
     * Stored as an Integer and sent through its toString, so 30 goes out as expires=30. Null
     * leaves it unsent.
     */
    public GetApiKeyBuilder withExpires(Integer expires) {
        parameters.put("expires", expires);
        return this;
    }

    /**
     * A label containing '+' or '&' is encoded whole by the factory, so it reaches the API
     * unchanged. A later call replaces it.
     */
    public GetApiKeyBuilder withLabel(String label) {
        parameters.put("label", label);
        return this;
    }

}
