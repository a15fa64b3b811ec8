package g6dbg;
import org.junit.jupiter.api.Test;
class DbgTest extends kd.scm.pds.common.JobTest {
  @Test void t() {
    System.out.println("COLS " + kd.scm.common.util.MetaDataUtil.getColumnKey("g6_importbill", "entryentity"));
    System.out.println("PROMAP " + kd.scm.pds.common.util.PdsMetadataUtil.getProMap("g6_importbill", false));
  }
}
