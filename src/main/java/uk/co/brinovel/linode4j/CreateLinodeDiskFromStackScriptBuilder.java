/*
 * Builds and sends one request that creates a Linode disk from a StackScript, naming the operation
 * through the api_action query value. Unlike the image variant, most inputs arrive through the
 * constructor, including the label, size, root password and the StackScript answers as a JsonNode;
 * only the root SSH key is added afterward. Both send methods read the shared parameters map, turn
 * each non-null entry into a URL placeholder and let RestTemplate expand and encode it. So
 * withRootSSHKey must be called before sending to take effect.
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
import org.springframework.web.util.DefaultUriBuilderFactory;
import org.springframework.web.util.UriComponentsBuilder;

public final class CreateLinodeDiskFromStackScriptBuilder {

    /**
     * Configured once with strict value encoding and shared by both send methods.
     */
    private RestTemplate restTemplate;
    /**
     * Holds every query value, including the JsonNode of StackScript answers, which is expanded
     * through its string form.
     */
    private Map<String, Object> parameters;
    private Map<String, Object> postParameters;
    private HttpMethod methodType = HttpMethod.GET;

    /**
     * Every argument is stored as given. Any argument that is null is skipped later when the URL
     * is built, so it is never sent.
     */
    public CreateLinodeDiskFromStackScriptBuilder(String apiKey, Integer linodeId, Integer stackScriptId, JsonNode stackScriptUDFResponses, Integer distributionId, String label, Integer size, String rootPass) {

        restTemplate = new RestTemplate();
        DefaultUriBuilderFactory uriFactory = new DefaultUriBuilderFactory();
        // Query values are encoded whole, so that a '+' in them arrives as a plus, not a space.
        uriFactory.setEncodingMode(DefaultUriBuilderFactory.EncodingMode.TEMPLATE_AND_VALUES);
        restTemplate.setUriTemplateHandler(uriFactory);
        parameters = new HashMap<String, Object>();
        postParameters = new HashMap<String, Object>();
        parameters.put("api_key", apiKey);
        parameters.put("LinodeID", linodeId);
        parameters.put("StackScriptID", stackScriptId);
        // Kept as a JsonNode rather than as text; it becomes a string only when its placeholder is
        // filled.
        parameters.put("StackScriptUDFResponses", stackScriptUDFResponses);
        parameters.put("DistributionID", distributionId);
        parameters.put("Label", label);
        parameters.put("Size", size);
        parameters.put("rootPass", rootPass);
        parameters.put("api_action", "linode.disk.createfromstackscript");
    }

    /**
     * Returns the raw response body. Query values are placeholders filled from the parameters, as
     * in asJson, so the braces of StackScriptUDFResponses are not read as a template.
     */
    public String asString() {
        final UriComponentsBuilder b = UriComponentsBuilder.fromUriString("https://api.linode.com/").path("");
        for (final String key : this.parameters.keySet()) {
            final Object maybeParam = this.parameters.get(key);
            if (maybeParam != null) {
                b.queryParam(key, "{" + key + "}");
            }
        }
        // At this point the template holds only names in braces, e.g.
        // ...&StackScriptUDFResponses={StackScriptUDFResponses}, so no supplied value has been
        // parsed as URI syntax yet.
        final String uriString = b.build().toUriString();
        if (HttpMethod.POST.equals(this.methodType)) {
            UriComponentsBuilder postParamBuilder = UriComponentsBuilder.fromUriString("").path("");
            for (final String key : this.postParameters.keySet()) {
                postParamBuilder.queryParam(key, this.postParameters.get(key).toString());
            }
            final String postParameterString = postParamBuilder.build().toUriString();
            final String result = restTemplate.postForObject(uriString, postParameterString, String.class, this.parameters);
            return result;
        } else {
            // During expansion a JSON value such as {"a":"1"} is percent-encoded whole, braces and
            // quotes included, so it reaches the server as one query value.
            final String result = restTemplate.getForObject(uriString, String.class, this.parameters);
            return result;
        }
    }

    /**
     * Sends the same GET as asString and returns the body parsed into a JsonNode by RestTemplate's
     * converters.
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
                if (maybeParam != null) {
                    postParamBuilder.queryParam(key, maybeParam.toString());
                }
            }
            final String postParameterString = postParamBuilder.build().toUriString().replaceAll("http://placeholder.com\\?", "");

            final HttpEntity<String> entity = new HttpEntity<String>(postParameterString, headers);
            final JsonNode result = restTemplate.postForObject(uriString, entity, JsonNode.class, this.parameters);
            return result;
        } else {
            final JsonNode result = restTemplate.getForObject(uriString, JsonNode.class, this.parameters);
            return result;
        }
    }

    /**
     * The only optional value. put overwrites an earlier key, and a null value keeps rootSSHKey
     * out of the request.
     */
    public CreateLinodeDiskFromStackScriptBuilder withRootSSHKey(String rootSSHKey) {
        this.parameters.put("rootSSHKey", rootSSHKey);
        return this;
    }


}
