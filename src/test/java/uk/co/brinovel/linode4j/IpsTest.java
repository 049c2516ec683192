package uk.co.brinovel.linode4j;

import static uk.co.brinovel.linode4j.StandIn.KEY;
import static uk.co.brinovel.linode4j.StandIn.assertAnswer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** The linode.ip.* calls. */
@ExtendWith(StandIn.class)
class IpsTest {

    @Test
    void addsPrivate() {
        AddPrivateIPBuilder b = new AddPrivateIPBuilder(KEY, 11);
        assertAnswer("linode.ip.addprivate", b.asJson(), b.asString(), "LinodeID", 11);
    }

    @Test
    void addsPublic() {
        AddPublicIPBuilder b = new AddPublicIPBuilder(KEY, 11);
        assertAnswer("linode.ip.addpublic", b.asJson(), b.asString(), "LinodeID", 11);
    }

    @Test
    void listsOneAddress() {
        ListIPBuilder b = new ListIPBuilder(KEY).withLinodeId(11).withIpAddressId(31);
        assertAnswer("linode.ip.list", b.asJson(), b.asString(), "LinodeID", 11, "IPAddressID", 31);
    }

    @Test
    void setsReverseDns() {
        SetRdnsIPBuilder b = new SetRdnsIPBuilder(KEY, 31, "host.example.org");
        assertAnswer("linode.ip.setrdns", b.asJson(), b.asString(), "IPAddressID", 31, "Hostname", "host.example.org");
    }

    @Test
    void swaps() {
        SwapIpBuilder b = new SwapIpBuilder(KEY, 31).withWithIPAddressId(32).withToLinodeId(11);
        assertAnswer("linode.ip.swap", b.asJson(), b.asString(), "IPAddressID", 31, "withIPAddressID", 32, "toLinodeID", 11);
    }
}
