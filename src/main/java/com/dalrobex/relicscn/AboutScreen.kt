package com.dalrobex.relicscn

import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.dalrobex.relicscn.ui.navigation.Screen
import com.dalrobex.relicscn.utils.VersionUtils

/**
 * Entry point for the about destination; it takes the NavController so that both the back button
 * and the links in the body can move through the same back stack.
 */
@Composable
fun AboutScreen(navController: NavController) {
    // The Scaffold's inner padding is passed on to the content, so the body starts below the top
    // bar rather than under it.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(text = "") },
                navigationIcon = {
                    IconButton(onClick = {
                        navController.popBackStack()
                    }) {
                        // Popping the back stack returns to whichever screen opened this one; no
                        // route is named here.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "back")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    actionIconContentColor = MaterialTheme.colorScheme.onPrimary,
                    titleContentColor = MaterialTheme.colorScheme.onPrimary
                )
            )
        }
    ) { innerPadding ->
        AboutContent(modifier = Modifier.padding(innerPadding), navController = navController)
    }
}

/**
 * Lays out the body top to bottom: the identity block, the link list, and then the footer text.
 * The NavController is only used inside the click handlers of the link rows.
 */
@Composable
private fun AboutContent(modifier: Modifier = Modifier, navController: NavController) {
    var click by remember {
        mutableStateOf(0)
    }
    // The scroll state is remembered so the scroll position survives recomposition; the column
    // scrolls when its content is taller than the screen.
    val scrollState = rememberScrollState()
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // This spacer and the later ones carry weights of 1, 2 and 1, placed before the identity
        // block, between it and the links, and before the footer.
        Spacer(modifier = Modifier.weight(1f))
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The logo is fixed at 138 dp square, whatever the screen size.
            Image(painter = painterResource(
                id = R.drawable.logot), contentDescription = "logo",
                modifier = Modifier.size(138.dp),
            )
            Text(text = stringResource(R.string.app_name2), style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold))
            // The line is built by concatenation: the version label resource, then the version
            // name, then the version code in parentheses. For example, a name of 1.2 and a code of
            // 12 give a line ending in "1.2 (12)".
            Text(text = stringResource(R.string.version) + VersionUtils.getVersionName() + " (" + VersionUtils.getVersionCode() + ")", modifier = Modifier.padding(top = 10.dp, bottom = 0.dp).clickable {
                    click++
                }, color = Color.Gray,
            style = MaterialTheme.typography.bodySmall)
            Text(text = stringResource(R.string.developer), modifier = Modifier.padding(10.dp),
                color = Color.Gray, style = MaterialTheme.typography.bodySmall)
        }
        Spacer(modifier = Modifier.weight(2f))
        Column(
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The links sit in their own start-aligned column, so their icons line up on the left
            // while the outer column stays centred.
            Column(
                modifier = Modifier.padding(vertical = 10.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier
                        .clickable {
                            // Uri.encode escapes characters such as ":" and "/", so the whole
                            // address stays inside a single path segment after "webview/" and
                            // cannot split the route into extra segments.
                            navController.navigate("webview/" + Uri.encode("http://about.example/privacy/android.html"))
                        }
                        .padding(bottom = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The icon has an empty content description, so screen readers rely on the
                    // text beside it.
                    Image(
                        painter = painterResource(id = R.drawable.shield),
                        contentDescription = "",
                        modifier = Modifier
                            .size(20.dp)
                    )
                    // A padding-only spacer gives the same 5 dp gap as the width(5.dp) spacer in
                    // the next row.
                    Spacer(modifier = Modifier.padding(start = 5.dp))
                    Text(text = stringResource(R.string.privacyPolicy), style = MaterialTheme.typography.bodyMedium)
                }
                Row(
                    modifier = Modifier
                        .clickable {
                            navController.navigate("webview/" + Uri.encode("http://about.example/privacy/UA.html"))
                        }
                        .padding(bottom = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.copyright),
                        contentDescription = "",
                        modifier = Modifier
                            .size(20.dp)
                    )
                    Spacer(modifier = Modifier.width(5.dp))
                    Text(text = stringResource(R.string.userAgreement), style = MaterialTheme.typography.bodyMedium)
                }
                Row(
                    modifier = Modifier
                        .clickable {
                            // Unlike the other three links, this one opens an app screen through
                            // its declared route instead of going through the webview route.
                            navController.navigate(Screen.Copyright.route)
                        }
                        .padding(bottom = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.circle_info),
                        contentDescription = "",
                        modifier = Modifier
                            .size(20.dp)
                    )
                    Spacer(modifier = Modifier.padding(start = 5.dp))
                    Text(text = stringResource(R.string.Copyright), style = MaterialTheme.typography.bodyMedium)
                }
                Row(
                    modifier = Modifier
                        .clickable {
                            // This last link has a bottom padding of 0 dp, so no extra gap is
                            // added under it; the 10 dp vertical padding of the enclosing column
                            // spaces the list from the footer.
                            navController.navigate("webview/" + Uri.encode("http://about.example/contact_us/"))
                        }
                        .padding(bottom = 0.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.message),
                        contentDescription = "",
                        modifier = Modifier
                            .size(20.dp)
                    )
                    Spacer(modifier = Modifier.padding(start = 5.dp))
                    Text(text = stringResource(R.string.contactFeedback), style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
        Spacer(modifier = Modifier.weight(1f))
        // The footer lines use grey labelSmall text, which sets them apart from the links above.
        Text(text = stringResource(R.string.copyright), color = Color.Gray, style = MaterialTheme.typography.labelSmall)
        Text(text = stringResource(R.string.ICP), modifier = Modifier.padding(top = 2.dp),
            color = Color.Gray, style = MaterialTheme.typography.labelSmall)
        // The 20 dp bottom padding keeps the last footer line off the bottom edge when the page is
        // scrolled to its end.
        Text(text = stringResource(R.string.email), modifier = Modifier.padding(top = 2.dp, bottom = 20.dp), color = Color.Gray, style = MaterialTheme.typography.labelSmall)
    }
}
