import com.fasterxml.jackson.databind.JsonNode;

import uk.co.brinovel.linode4j.BootLinodeBuilder;
import uk.co.brinovel.linode4j.ListLinodeBuilder;
import uk.co.brinovel.linode4j.TestEchoBuilder;

/**
 * A caller of linode4j: lists Linodes, boots one with a chosen configuration and echoes a value.
 * The API key is the first argument.
 */
public class Example {

    public static void main(String[] args) {
        String apiKey = args.length > 0 ? args[0] : "my-api-key";

        JsonNode linodes = new ListLinodeBuilder(apiKey).withLinodeID(1234).asJson();
        System.out.println("linode.list: " + linodes);

        String boot = new BootLinodeBuilder(apiKey, 1234).withConfigId(5678).asString();
        System.out.println("linode.boot: " + boot);

        JsonNode echo = new TestEchoBuilder(apiKey, "hello").withOptionalValueToEcho("from linode4j").asJson();
        System.out.println("test.echo: " + echo.get("DATA"));
    }
}
