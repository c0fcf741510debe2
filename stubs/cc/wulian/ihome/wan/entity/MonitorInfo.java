// Stand-in for the Wulian SDK (cc.wulian.ihome.wan.entity.MonitorInfo): named only in MessageCallback's
// signatures; the stand-in gateway never reports one.
package cc.wulian.ihome.wan.entity;

public class MonitorInfo {
}
