// Stand-in for the Tencent COS Android SDK v4 (com.tencent.cos, not served by a registry): only the
// members the app calls: one JSON string per entry (name, sha, source_url, ...; directories carry no sha).
package com.tencent.cos.model;

import java.util.List;

public class ListDirResult extends COSResult {
    public List<String> infos;
}
