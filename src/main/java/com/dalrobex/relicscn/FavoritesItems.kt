/*
 * Two small building blocks for favourites cards: a label-and-value row, and the remove button,
 * which only raises the dialog flag that the caller passes in.
 */
package com.dalrobex.relicscn

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.Color
import com.dalrobex.relicscn.database.Collect
import com.dalrobex.relicscn.database.MyCollectDatabaseHelper

// 标签和内容并排显示
@Composable
fun myText(text: String, desText: String) {
    // The two Texts sit side by side with no spacing, so any separator must be part of text or
    // desText.
    Row {
        Text(text = text, style = MaterialTheme.typography.bodyMedium)
        Text(text = desText, style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * Opens the delete dialog of the card; the dialog's Yes removes the item from helper and list.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
fun ButtonRemove_(
    openDialog: MutableState<Boolean>,
    list: SnapshotStateList<Collect>,
    index: Int,
    helper: MyCollectDatabaseHelper
) {
    // The click only sets openDialog to true; the removal happens wherever that state is observed.
    // The transparent container lets the card's background show behind removeButtonContent.
    Button(
        onClick = { openDialog.value = true },
        colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
        content = removeButtonContent
    )
}
