package uk.co.brinovel.linode4j;

import static uk.co.brinovel.linode4j.StandIn.KEY;
import static uk.co.brinovel.linode4j.StandIn.assertAnswer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** The nodebalancer.* calls: balancers, their configs and their nodes. */
@ExtendWith(StandIn.class)
class NodeBalancersTest {

    @Test
    void creates() {
        CreateNodeBalancerBuilder b = new CreateNodeBalancerBuilder(KEY, 2).withLabel("front").withClientConnThrottle(10);
        assertAnswer("nodebalancer.create", b.asJson(), b.asString(), "DatacenterID", 2, "Label", "front",
                "ClientConnThrottle", 10);
    }

    @Test
    void deletes() {
        DeleteNodeBalancerBuilder b = new DeleteNodeBalancerBuilder(KEY, 41);
        assertAnswer("nodebalancer.delete", b.asJson(), b.asString(), "NodeBalancerID", 41);
    }

    @Test
    void listsOneBalancer() {
        ListNodeBalancersBuilder b = new ListNodeBalancersBuilder(KEY).withNodeBalancerId(41);
        assertAnswer("nodebalancer.list", b.asJson(), b.asString(), "NodeBalancerID", 41);
    }

    @Test
    void updates() {
        UpdateNodeBalancerBuilder b = new UpdateNodeBalancerBuilder(KEY, 41).withLabel("back").withClientConnThrottle(20);
        assertAnswer("nodebalancer.update", b.asJson(), b.asString(), "NodeBalancerID", 41, "Label", "back",
                "ClientConnThrottle", 20);
    }

    @Test
    void createsConfigWithEveryValue() {
        CreateNodeBalancerConfigBuilder b = new CreateNodeBalancerConfigBuilder(KEY, 41).withPort(443).withProtocol("https")
                .withAlgorithm("roundrobin").withStickiness("table").withCheck("http").withCheckInterval(5)
                .withCheckTimeout("3").withCheckAttempts("2").withCheckPath("/health?full=1&deep=1").withCheckBody("status=ok")
                .withSslCert("MIIB+Q==").withSslKey("KEY");
        assertAnswer("nodebalancer.config.create", b.asJson(), b.asString(), "NodeBalancerID", 41, "Port", 443,
                "Protocol", "https", "Algorithm", "roundrobin", "Stickiness", "table", "check", "http", "check_interval", 5,
                "check_timeout", "3", "check_attempts", "2", "check_path", "/health?full=1&deep=1", "check_body", "status=ok",
                "ssl_cert", "MIIB+Q==", "ssl_key", "KEY");
    }

    @Test
    void deletesConfig() {
        DeleteNodeBalancerConfigBuilder b = new DeleteNodeBalancerConfigBuilder(KEY, 41, 42);
        assertAnswer("nodebalancer.config.delete", b.asJson(), b.asString(), "NodeBalancerID", 41, "ConfigID", 42);
    }

    @Test
    void listsOneConfig() {
        ListNodeBalancerConfigBuilder b = new ListNodeBalancerConfigBuilder(KEY, 41).withConfigId(42);
        assertAnswer("nodebalancer.config.list", b.asJson(), b.asString(), "NodeBalancerID", 41, "ConfigID", 42);
    }

    @Test
    void updatesConfigWithEveryValue() {
        UpdateNodeBalancerConfigBuilder b = new UpdateNodeBalancerConfigBuilder(KEY, 42).withPort(80).withProtocol("http")
                .withAlgorithm("leastconn").withStickiness("none").withCheck("connection").withCheckInterval(6)
                .withCheckTimeout("4").withCheckAttempts("3").withCheckPath("/up#{v}").withCheckBody("yes & ready")
                .withSslCert("MIIC+A==").withSslKey("KEY2");
        assertAnswer("nodebalancer.config.update", b.asJson(), b.asString(), "ConfigID", 42, "Port", 80,
                "Protocol", "http", "Algorithm", "leastconn", "Stickiness", "none", "check", "connection", "check_interval", 6,
                "check_timeout", "4", "check_attempts", "3", "check_path", "/up#{v}", "check_body", "yes & ready",
                "ssl_cert", "MIIC+A==", "ssl_key", "KEY2");
    }

    @Test
    void createsNode() {
        CreateNodeBalancerNodeBuilder b = new CreateNodeBalancerNodeBuilder(KEY, 42, "web1", "192.168.1.2:80")
                .withWeight(50).withMode("accept");
        assertAnswer("nodebalancer.node.create", b.asJson(), b.asString(), "ConfigID", 42, "Label", "web1",
                "Address", "192.168.1.2:80", "Weight", 50, "Mode", "accept");
    }

    @Test
    void deletesNode() {
        DeleteNodeBalancerNodeBuilder b = new DeleteNodeBalancerNodeBuilder(KEY, 43);
        assertAnswer("nodebalancer.node.delete", b.asJson(), b.asString(), "NodeID", 43);
    }

    @Test
    void listsOneNode() {
        ListNodeBalancerNodesBuilder b = new ListNodeBalancerNodesBuilder(KEY, 42).withNodeId(43);
        assertAnswer("nodebalancer.node.list", b.asJson(), b.asString(), "ConfigID", 42, "NodeID", 43);
    }

    @Test
    void updatesNode() {
        UpdateNodeBalancerNodeBuilder b = new UpdateNodeBalancerNodeBuilder(KEY, 43).withLabel("web #2 & {eu}+1")
                .withAddress("192.168.1.3:80").withWeight(60).withMode("drain");
        assertAnswer("nodebalancer.node.update", b.asJson(), b.asString(), "NodeID", 43, "Label", "web #2 & {eu}+1",
                "Address", "192.168.1.3:80", "Weight", 60, "Mode", "drain");
    }
}
