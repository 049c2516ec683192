/*
 * Builds and sends one request that creates a disk on a Linode from an image, with the api_action
 * query value naming the operation. The constructor fills a shared parameters map with the key,
 * the two ids and the action, and the chained with* setters add optional entries to that same map.
 * asString or asJson turn each non-null entry into a URL placeholder and let RestTemplate fill it
 * in. Each send call builds a fresh request from the map as it stands, so the setters must be
 * called before sending, and the builder can be sent more than once.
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

public final class CreateLinodeDiskFromImageBuilder {

    /**
     * One client per builder, set up in the constructor with the strict value encoding that both
     * send methods rely on.
     */
    private RestTemplate restTemplate;
    /**
     * Query values keyed by their API names. A null value means that key is left out of the URL.
     */
    private Map<String, Object> parameters;
    private Map<String, Object> postParameters;
    /**
     * Selects the branch taken by asString and asJson. With GET, every value travels in the URL
     * query.
     */
    private HttpMethod methodType = HttpMethod.GET;

    /**
     * Required values go straight into the map. A null argument is not rejected; that key is
     * simply left out of the request.
     */
    public CreateLinodeDiskFromImageBuilder(String apiKey, Integer imageID, Integer linodeId) {

        restTemplate = new RestTemplate();
        DefaultUriBuilderFactory uriFactory = new DefaultUriBuilderFactory();
        // Query values are encoded whole, so that a '+' in them arrives as a plus, not a space.
        uriFactory.setEncodingMode(DefaultUriBuilderFactory.EncodingMode.TEMPLATE_AND_VALUES);
        restTemplate.setUriTemplateHandler(uriFactory);
        parameters = new HashMap<String, Object>();
        postParameters = new HashMap<String, Object>();
        parameters.put("api_key", apiKey);
        parameters.put("ImageID", imageID);
        parameters.put("LinodeID", linodeId);
        parameters.put("api_action", "linode.disk.createfromimage");
    }

    /**
     * Builds the URL with a placeholder for each value, filled from the parameters when sent, then
     * returns the raw response body.
     */
    public String asString() {
        final UriComponentsBuilder b = UriComponentsBuilder.fromUriString("https://api.linode.com/").path("");
        for (final String key : this.parameters.keySet()) {
            final Object maybeParam = this.parameters.get(key);
            // Skipping nulls is what makes the setters optional. An unset or null-set key gets no
            // placeholder, and its map entry is ignored during expansion.
            if (maybeParam != null) {
                b.queryParam(key, "{" + key + "}");
            }
        }
        // build() does not encode, so the braces survive into this string for RestTemplate to
        // expand.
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
            // RestTemplate expands each {key} from the map and encodes the value. For example,
            // Label "a b&c" is sent as a%20b%26c, so an & inside a value cannot split the query.
            final String result = restTemplate.getForObject(uriString, String.class, this.parameters);
            return result;
        }
    }

    /**
     * Sends the same request as asString, but RestTemplate's message converters read the body into
     * a Jackson JsonNode, so the caller can read fields instead of parsing text.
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

    public CreateLinodeDiskFromImageBuilder withLabel(String label) {
        // put replaces any earlier value, so the second call wins. Passing null drops Label from
        // the request.
        this.parameters.put("Label", label);
        return this;
    }

    public CreateLinodeDiskFromImageBuilder withSize(Integer size) {
        // The query key is the lowercase "size", exactly as written here.
        this.parameters.put("size", size);
        return this;
    }

    public CreateLinodeDiskFromImageBuilder withRootPass(String rootPass) {
        // Like every setter, this puts the value into the URL query, not into a body.
        this.parameters.put("rootPass", rootPass);
        return this;
    }

    public CreateLinodeDiskFromImageBuilder withRootSSHKey(String rootSSHKey) {
        this.parameters.put("rootSSHKey", rootSSHKey);
        return this;
    }


}
