/*
 * Renders the order-records screen header by passing one fixed label to TitleBar.
 */
package com.telravio.deepattract.ui.screen.user

import androidx.compose.runtime.Composable

import com.telravio.deepattract.ui.component.TitleBar

@Composable
fun UserOrderTitleBar() = TitleBar("订单记录")
