/*
 * Supplies a local fallback DecisionConfig built entirely from its constructor defaults.
 */
package com.telravio.deepattract.lovecoach.push

import com.telravio.deepattract.lovecoach.data.DecisionConfig

/**
 * 本地降级用的默认 `decision_config`（全部取 DecisionConfig 的默认值）。
 */
object DecisionConfigDefaults {
    fun fallback(): DecisionConfig = DecisionConfig()
}
