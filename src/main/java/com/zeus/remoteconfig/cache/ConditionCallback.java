/*
 * Callback that ConfigCache hands the decrypted list of condition ConfigInfo entries to.
 */
package com.zeus.remoteconfig.cache;

import com.zeus.core.impl.base.net.Callback;
import com.zeus.remoteconfig.core.entity.ConfigInfo;

import java.util.List;

public interface ConditionCallback extends Callback<List<ConfigInfo>> {
}
