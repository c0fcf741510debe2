// Stand-in for the JPush SDK (cn.jpush.android.api.TagAliasCallback): the answer to setAliasAndTags;
// code 0 means set.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
