package uk.co.brinovel.linode4j;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.springframework.web.client.RestTemplate;

/**
 * Starts the Linode API stand-in (stubs/LinodeApiStub.java) once per test run, stops it when the
 * run ends, and compares its answers. The surefire argLine points api.linode.com at it.
 */
final class StandIn implements BeforeAllCallback, AutoCloseable {

    static final String KEY = "test-api-key";
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private Process process;

    @Override
    public void beforeAll(ExtensionContext context) {
        context.getRoot().getStore(ExtensionContext.Namespace.GLOBAL)
                .getOrComputeIfAbsent(StandIn.class, key -> start(), StandIn.class);
    }

    private static StandIn start() {
        StandIn standIn = new StandIn();
        try {
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            standIn.process = new ProcessBuilder(java, "stubs/LinodeApiStub.java").redirectErrorStream(true)
                    .redirectOutput(new File("target/stand-in.log")).start();
            for (int tries = 0; tries < 300; tries++) {
                try (Socket socket = new Socket("127.0.0.1", 443)) {
                    return standIn;
                } catch (IOException notYet) {
                    Thread.sleep(100);
                }
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("The stand-in did not start", e);
        }
        standIn.close();
        throw new IllegalStateException("The stand-in did not answer on 127.0.0.1:443");
    }

    @Override
    public void close() {
        process.destroy();
    }

    /** Records the URL of each request that the builder sends from now on, as a log on the way would. */
    static List<URI> sentUrls(Object builder) throws ReflectiveOperationException {
        Field field = builder.getClass().getDeclaredField("restTemplate");
        field.setAccessible(true);
        List<URI> urls = new ArrayList<>();
        ((RestTemplate) field.get(builder)).setInterceptors(List.of((request, body, execution) -> {
            urls.add(request.getURI());
            return execution.execute(request, body);
        }));
        return urls;
    }

    /**
     * Asserts that both answers, the one from asJson() and the one from asString(), carry the
     * action and exactly the given values, as pairs of name on the wire and value.
     */
    static void assertAnswer(String action, JsonNode json, String string, Object... namesAndValues) {
        ObjectNode data = MAPPER.createObjectNode();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            data.put((String) namesAndValues[i], String.valueOf(namesAndValues[i + 1]));
        }
        try {
            for (JsonNode answer : new JsonNode[] {json, MAPPER.readTree(string)}) {
                assertEquals(action, answer.get("ACTION").asText());
                assertEquals(data, answer.get("DATA"));
            }
        } catch (IOException e) {
            throw new AssertionError("asString() did not return JSON: " + string, e);
        }
    }
}
