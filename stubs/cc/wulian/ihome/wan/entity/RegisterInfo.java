// Stand-in for the Wulian SDK (cc.wulian.ihome.wan.entity.RegisterInfo): who the phone is, handed
// to NetSDK.connect; the stand-in gateway only keeps it.
package cc.wulian.ihome.wan.entity;

public class RegisterInfo {
}
