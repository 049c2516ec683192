package uk.co.brinovel.linode4j;

import static uk.co.brinovel.linode4j.StandIn.KEY;
import static uk.co.brinovel.linode4j.StandIn.assertAnswer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** The linode.config.* calls. */
@ExtendWith(StandIn.class)
class ConfigsTest {

    @Test
    void deletes() {
        DeleteLinodeConfigBuilder b = new DeleteLinodeConfigBuilder(KEY, 11, 12);
        assertAnswer("linode.config.delete", b.asJson(), b.asString(), "LinodeID", 11, "ConfigID", 12);
    }

    @Test
    void listsOneConfig() {
        ListLinodeConfigsBuilder b = new ListLinodeConfigsBuilder(KEY, 11).withConfigId(12);
        assertAnswer("linode.config.list", b.asJson(), b.asString(), "LinodeID", 11, "ConfigID", 12);
    }

    @Test
    void updatesEveryValue() {
        UpdateLinodeConfigsBuilder b = new UpdateLinodeConfigsBuilder(KEY, 12).withLinodeId(11).withKernelId(138)
                .withLabel("main").withComments("none").withRamLimit(512).withDiskList("21,22").withRunLevel("single")
                .withRootDeviceNum(1).withRootDeviceCustom("/dev/sda").withRootDeviceReadOnly(true)
                .withHelperDisableUpdateDB(false).withHelperXen(true).withHelperDepmod(false).withHelperNetwork(true)
                .withDevtmpfsAutomount(false);
        assertAnswer("linode.config.update", b.asJson(), b.asString(), "ConfigID", 12, "LinodeID", 11, "KernelID", 138,
                "Label", "main", "Comments", "none", "RAMLimit", 512, "DiskList", "21,22", "RunLevel", "single",
                "RootDeviceNum", 1, "RootDeviceCustom", "/dev/sda", "RootDeviceRO", true, "helper_disableUpdateDB", false,
                "helper_xen", true, "helper_depmod", false, "helper_network", true, "devtmpfs_automount", false);
    }
}
