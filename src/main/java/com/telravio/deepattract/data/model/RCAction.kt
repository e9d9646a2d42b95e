/*
 * Groups nullable RCNextStepItem lists for avoid, day and plan around a nullable core_goal.
 */
package com.telravio.deepattract.data.model

data class RCAction(
    val avoid:List<RCNextStepItem>?,
    val core_goal:String?,
    val day:List<RCNextStepItem>?,
    val plan:List<RCNextStepItem>?
)
