/*
 * Sends a linode.config.update request to the Linode API, with every field carried in the query
 * string. The constructor puts the API key, the config ID and the action into one parameter map,
 * and each with* call adds or replaces one field there and returns the same builder, so calls
 * chain in any order. asString and asJson read that map when called, write a placeholder for each
 * non-null entry, and let the RestTemplate fill in and encode the values as it sends. Nothing is
 * cleared after a send, so the builder can be sent again with later with* calls added on top.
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

public final class UpdateLinodeConfigsBuilder {
    private RestTemplate restTemplate;
    /**
     * Maps each field name, spelled exactly as sent, to its value. Putting a key twice keeps only
     * the last value, and a null value stays in the map but is left out of the request.
     */
    private  Map<String, Object> parameters;
    private  Map<String, Object> postParameters;
    /**
     * Selects the GET branch or the form POST branch in asString and asJson; it starts as GET.
     */
    private HttpMethod methodType = HttpMethod.GET;

    public UpdateLinodeConfigsBuilder(final String apiKey, final Integer configId) {
        this.restTemplate = new RestTemplate();
        DefaultUriBuilderFactory uriFactory = new DefaultUriBuilderFactory();
        // Query values are encoded whole, so that a '+' in them arrives as a plus, not a space.
        uriFactory.setEncodingMode(DefaultUriBuilderFactory.EncodingMode.TEMPLATE_AND_VALUES);
        // The RestTemplate must use this factory; without it, the RestTemplate's own handler and
        // encoding mode would expand the {key} placeholders.
        this.restTemplate.setUriTemplateHandler(uriFactory);
        this.parameters = new HashMap<>();
        this.postParameters = new HashMap<>();
        this.parameters.put("api_key", apiKey);
        this.parameters.put("ConfigID", configId);
        // api_action is a constant, so each request from this builder names the same action. A
        // null apiKey or configId is dropped from the URL rather than sent empty.
        this.parameters.put("api_action", "linode.config.update");
    }

    /**
     * Returns the response body as text. Example: withLabel("a&b") makes the template contain
     * Label={Label} next to the three fixed placeholders, and expansion sends Label=a%26b, so the
     * ampersand cannot start a parameter of its own.
     */
    public String asString() {
        UriComponentsBuilder uriBuilder = UriComponentsBuilder
                .fromUriString("https://api.linode.com/").path("");
        // HashMap iteration decides the order of the query parameters, so that order is not fixed.
        for (String key: this.parameters.keySet()) {
                Object maybeParam = this.parameters.get(key);
                if (maybeParam != null) {
                    // Only a placeholder named after the key is written here; the real value is
                    // looked up and encoded at send time. Skipping null is what lets a with* call
                    // with null remove a field.
                    uriBuilder.queryParam(key, "{" + key + "}");
                }
            }
        String uriString = uriBuilder.build().toUriString();
        if (HttpMethod.POST.equals(this.methodType)) {
            UriComponentsBuilder postParamBuilder = UriComponentsBuilder.fromUriString("").path("");
            for (String key : this.postParameters.keySet()) {
                postParamBuilder.queryParam(key, this.postParameters.get(key).toString());
            }
            String postParameterString = postParamBuilder.build().toUriString();
            String result = this.restTemplate.postForObject(uriString, postParameterString, String.class, this.parameters);
            return result;
        }
        // The whole map is passed as URI variables, and entries with no placeholder, such as null
        // ones, are not used. An error status from the server makes the RestTemplate throw instead
        // of returning a body.
        String result = this.restTemplate.getForObject(uriString, String.class, this.parameters);
        return result;

        }
    /**
     * Builds the same URL as asString, but the RestTemplate's message converters parse the body
     * into a Jackson JsonNode, so a body that cannot be read as JSON raises an exception from this
     * call.
     */
    public JsonNode asJson() {
        UriComponentsBuilder uriBuilder = UriComponentsBuilder
                .fromUriString("https://api.linode.com/").path("");
        // Query values are URI template variables, expanded from parameters by the RestTemplate
        for (String key: this.parameters.keySet()) {
                Object maybeParam = this.parameters.get(key);
                if (maybeParam != null) {
                    uriBuilder.queryParam(key, "{" + key + "}");
                }
            }
        String uriString = uriBuilder.build().toUriString();
        if (HttpMethod.POST.equals(this.methodType)) {
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
            // Build the form body as a query string on a dummy base URL, then strip the base off
            UriComponentsBuilder postParamBuilder = UriComponentsBuilder.fromUriString("http://placeholder.com");
            for (String key : this.postParameters.keySet()) {
                Object maybeParam = this.postParameters.get(key);
                if (maybeParam != null) {
                    postParamBuilder.queryParam(key, maybeParam.toString());
                }
            }
            // The regex escapes '?', so only the dummy base and its question mark are cut, leaving
            // key=value pairs joined by '&'.
            String postParameterString = postParamBuilder.build().toUriString().replaceAll("http://placeholder.com\\?", "");
            HttpEntity<String> entity = new HttpEntity(postParameterString, headers);
            JsonNode result = this.restTemplate.postForObject(uriString, entity, JsonNode.class, this.parameters);
            return result;
        }
        JsonNode result = this.restTemplate.getForObject(uriString, JsonNode.class, this.parameters);
        return result;
    }
    
    public UpdateLinodeConfigsBuilder withLinodeId(final Integer linodeId) {
        this.parameters.put("LinodeID", linodeId);
        return this;
    }
    
    public UpdateLinodeConfigsBuilder withKernelId(final Integer kernelId) {
        this.parameters.put("KernelID", kernelId);
        return this;
    }
    public UpdateLinodeConfigsBuilder withLabel(final String label) {
        this.parameters.put("Label", label);
        return this;
    }
    public UpdateLinodeConfigsBuilder withComments(final String comments) {
        this.parameters.put("Comments", comments);
        return this;
    }
    /**
     * The Integer is written in decimal during expansion, so withRamLimit(512) sends RAMLimit=512.
     */
    public UpdateLinodeConfigsBuilder withRamLimit(final Integer ramLimit) {
        this.parameters.put("RAMLimit", ramLimit);
        return this;
    }
    /**
     * The string goes out as one value; a comma in it is encoded as %2C by the value encoding set
     * in the constructor.
     */
    public UpdateLinodeConfigsBuilder withDiskList(final String diskList) {
        this.parameters.put("DiskList", diskList);
        return this;
    }
    public UpdateLinodeConfigsBuilder withRunLevel(final String runLevel) {
        this.parameters.put("RunLevel", runLevel);
        return this;
    }
    public UpdateLinodeConfigsBuilder withRootDeviceNum(final Integer rootDeviceNum) {
        this.parameters.put("RootDeviceNum", rootDeviceNum);
        return this;
    }
    public UpdateLinodeConfigsBuilder withRootDeviceCustom(final String rootDeviceCustom) {
        this.parameters.put("RootDeviceCustom", rootDeviceCustom);
        return this;
    }
    /**
     * Stored under RootDeviceRO, a key unlike the method name. A Boolean expands to the text true
     * or false, for example RootDeviceRO=true.
     */
    public UpdateLinodeConfigsBuilder withRootDeviceReadOnly(final Boolean rootDeviceReadOnly) {
        this.parameters.put("RootDeviceRO", rootDeviceReadOnly);
        return this;
    }
    public UpdateLinodeConfigsBuilder withHelperDisableUpdateDB(final Boolean helperDisableUpdateDB) {
        this.parameters.put("helper_disableUpdateDB", helperDisableUpdateDB);
        return this;
    }
    public UpdateLinodeConfigsBuilder withHelperXen(final Boolean helperXen) {
        this.parameters.put("helper_xen", helperXen);
        return this;
    }
    public UpdateLinodeConfigsBuilder withHelperDepmod(final Boolean helperDepmod) {
        this.parameters.put("helper_depmod", helperDepmod);
        return this;
    }
    public UpdateLinodeConfigsBuilder withHelperNetwork(final Boolean helperNetwork) {
        this.parameters.put("helper_network", helperNetwork);
        return this;
    }
    /**
     * As with the other helper setters, null removes devtmpfs_automount from the next request
     * instead of sending it.
     */
    public UpdateLinodeConfigsBuilder withDevtmpfsAutomount(final Boolean devtmpfsAutomount) {
        this.parameters.put("devtmpfs_automount", devtmpfsAutomount);
        return this;
    }
    }
