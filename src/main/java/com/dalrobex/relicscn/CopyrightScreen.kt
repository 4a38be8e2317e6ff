package com.dalrobex.relicscn

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

@Composable
fun CopyrightScreen(navController: NavController) {
    // innerPadding comes before fillMaxSize and the scroll, so the text starts below the bar. The
    // second padding(20.dp) sits inside the scrolled area, so that margin scrolls with the text.
    Scaffold(
        topBar = { BackTopBar(stringResource(R.string.Copyright), navController) }
    ) { innerPadding ->
        Text(
            text = stringResource(R.string.copyrightContent),
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            style = MaterialTheme.typography.bodyLarge
        )
    }
}

// 带返回按钮的顶栏（版权页、详情页）
@Composable
fun BackTopBar(title: String, navController: NavController) {
    // backIconContent supplies the icon's body. The title uses onPrimary so it stays readable on
    // the primary container colour.
    TopAppBar(
        title = { Text(title) },
        navigationIcon = {
            IconButton(onClick = { navController.popBackStack() }) { backIconContent() }
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = MaterialTheme.colorScheme.primary,
            titleContentColor = MaterialTheme.colorScheme.onPrimary
        )
    )
}
