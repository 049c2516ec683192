/*
 * Builds and sends one request that creates a StackScript. The script text goes in a form-encoded
 * body, while the key, label, distribution list, action and optional setter values go in the URL
 * query. The constructor splits the values between the parameters and postParameters maps.
 * methodType starts as POST, so both send methods take the POST branch. Each send call builds the
 * query with placeholders that RestTemplate fills from parameters, builds the body from
 * postParameters, then returns the response as text or as a JsonNode.
 */
package uk.co.brinovel.linode4j;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.DefaultUriBuilderFactory;
import org.springframework.web.util.UriComponentsBuilder;

public final class CreateStackScriptBuilder {

    private RestTemplate restTemplate;
    /**
     * Values sent in the URL query.
     */
    private Map<String, Object> parameters;
    /**
     * Values sent in the request body. The constructor puts only the script here.
     */
    private Map<String, Object> postParameters;
    /**
     * Starts as POST, so asString and asJson send the script in a form body rather than in the
     * URL.
     */
    private HttpMethod methodType = HttpMethod.POST;

    /**
     * distributionIDList is a single String and is sent as given. The script goes to the body map
     * and the rest to the query map.
     */
    public CreateStackScriptBuilder(String apiKey, String label, String distributionIDList, String script) {

        restTemplate = new RestTemplate();
        DefaultUriBuilderFactory uriFactory = new DefaultUriBuilderFactory();
        // Query values are encoded whole, so that a '+' in them arrives as a plus, not a space.
        uriFactory.setEncodingMode(DefaultUriBuilderFactory.EncodingMode.TEMPLATE_AND_VALUES);
        restTemplate.setUriTemplateHandler(uriFactory);
        parameters = new HashMap<String, Object>();
        postParameters = new HashMap<String, Object>();
        parameters.put("api_key", apiKey);
        parameters.put("Label", label);
        parameters.put("DistributionIDList", distributionIDList);
        // Kept in postParameters, so it is the one value that never appears in the URL.
        postParameters.put("script", script);
        parameters.put("api_action", "stackscript.create");
    }

    public String asString() {
        final UriComponentsBuilder b = UriComponentsBuilder.fromUriString("https://api.linode.com/").path("");
        for (final String key : this.parameters.keySet()) {
            final Object maybeParam = this.parameters.get(key);
            if (maybeParam != null) {
                b.queryParam(key, "{" + key + "}");
            }
        }
        final String uriString = b.build().toUriString();
        if (HttpMethod.POST.equals(this.methodType)) {
            // The body is posted as a form, as in asJson: form-encoded values, no leading "?".
            final HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
            UriComponentsBuilder postParamBuilder = UriComponentsBuilder.fromUriString("").path("");
            for (final String key : this.postParameters.keySet()) {
                // URLEncoder applies form encoding and build() adds none of its own, so "echo a+b"
                // goes out as script=echo+a%2Bb.
                postParamBuilder.queryParam(key, URLEncoder.encode(this.postParameters.get(key).toString(), StandardCharsets.UTF_8));
            }
            // With the empty base, the built string is "?script=...", and substring(1) removes the
            // "?".
            final String postParameterString = postParamBuilder.build().toUriString().substring(1);
            // Only the query placeholders are expanded from this.parameters. The body string is
            // sent unchanged as the form.
            final String result = restTemplate.postForObject(uriString, new HttpEntity<String>(postParameterString, headers), String.class, this.parameters);
            return result;
        } else {
            final String result = restTemplate.getForObject(uriString, String.class, this.parameters);
            return result;
        }
    }

    /**
     * Sends the same POST as asString, with RestTemplate's converters reading the body into a
     * JsonNode.
     */
    public JsonNode asJson() {
        final UriComponentsBuilder b = UriComponentsBuilder.fromUriString("https://api.linode.com/").path("");
        // query values are URI template variables, expanded from the parameters map on request
        for (final String key : this.parameters.keySet()) {
            final Object maybeParam = this.parameters.get(key);
            if (maybeParam != null) {
                b.queryParam(key, "{" + key + "}");
            }
        }
        final String uriString = b.build().toUriString();
        if (HttpMethod.POST.equals(this.methodType)) {
            final HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
            // the form body is built as the query string of a dummy URI, which is then stripped off
            UriComponentsBuilder postParamBuilder = UriComponentsBuilder.fromUriString("http://placeholder.com");
            for (final String key : this.postParameters.keySet()) {
                final Object maybeParam = this.postParameters.get(key);
                // A null body value is left out of the form.
                if (maybeParam != null) {
                    postParamBuilder.queryParam(key, URLEncoder.encode(maybeParam.toString(), StandardCharsets.UTF_8));
                }
            }
            final String postParameterString = postParamBuilder.build().toUriString().replaceAll("http://placeholder.com\\?", "");

            final HttpEntity<String> entity = new HttpEntity<String>(postParameterString, headers);
            // Query placeholders are still filled from this.parameters. The body is already a
            // finished, form-encoded string and is not expanded.
            final JsonNode result = restTemplate.postForObject(uriString, entity, JsonNode.class, this.parameters);
            return result;
        } else {
            final JsonNode result = restTemplate.getForObject(uriString, JsonNode.class, this.parameters);
            return result;
        }
    }

    public CreateStackScriptBuilder withDescription(String description) {
        // Description joins the URL query, not the body, so RestTemplate encodes it on expansion.
        this.parameters.put("Description", description);
        return this;
    }

    public CreateStackScriptBuilder withIsPublic(Boolean isPublic) {
        // The Boolean is sent through its string form, true or false.
        this.parameters.put("isPublic", isPublic);
        return this;
    }

    public CreateStackScriptBuilder withRevNote(String revNote) {
        // rev_note is sent in the query under exactly this key, and null leaves it out.
        this.parameters.put("rev_note", revNote);
        return this;
    }


}
