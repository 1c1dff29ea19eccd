/*
 * Builds the Koin module that wires the shared object graph and an image loader that sends
 * credentials only to the API host. One KtorApi instance is registered and then exposed under each
 * API interface, so every repository talks through the same client. Repositories and the image
 * loader are singletons. View models are factories, built fresh on each request. Several view
 * models receive lambdas that look up current values such as the user id, points or dashboard
 * board on each call, instead of holding fixed snapshots.
 */
package com.lorroto.di

import android.content.Context
import coil3.ImageLoader
import coil3.network.ktor3.KtorNetworkFetcherFactory
import com.lorroto.data.local.TokenStore
import com.lorroto.data.remote.AgendaApi
import com.lorroto.data.remote.API_BASE_URL
import com.lorroto.data.remote.ApiService
import com.lorroto.data.remote.DeviceApi
import com.lorroto.data.remote.FamilySetupApi
import com.lorroto.data.remote.KtorApi
import com.lorroto.data.remote.platformHttpClient
import com.lorroto.data.repository.AuctionRepository
import com.lorroto.data.repository.AuthRepository
import com.lorroto.data.repository.ChoreAdminRepository
import com.lorroto.data.repository.ChoreRepository
import com.lorroto.data.repository.DashboardRepository
import com.lorroto.data.repository.DeviceRepository
import com.lorroto.data.repository.FamilyRepository
import com.lorroto.data.repository.FamilySetupRepository
import com.lorroto.data.repository.GamesRepository
import com.lorroto.data.repository.LeaderboardRepository
import com.lorroto.data.repository.ListsRepository
import com.lorroto.data.repository.PointsRepository
import com.lorroto.data.repository.RewardRepository
import com.lorroto.platform.PhotoFiles
import com.lorroto.ui.CalendarViewModel
import com.lorroto.ui.ChildHomeViewModel
import com.lorroto.ui.ChoreManagementViewModel
import com.lorroto.ui.FamilySetupViewModel
import com.lorroto.ui.FamilyViewModel
import com.lorroto.ui.LeaderboardViewModel
import com.lorroto.ui.ListsViewModel
import com.lorroto.ui.ManageRewardsViewModel
import com.lorroto.ui.ParentHomeViewModel
import com.lorroto.ui.PointsViewModel
import com.lorroto.ui.RewardsViewModel
import com.lorroto.ui.games.AuctionsViewModel
import com.lorroto.ui.games.DraftViewModel
import com.lorroto.ui.games.GamesViewModel
import com.lorroto.ui.plinko.PlinkoViewModel
import io.ktor.client.plugins.api.createClientPlugin
import io.ktor.http.HttpHeaders
import io.ktor.http.Url
import org.koin.dsl.module

/** Shared dependencies for every platform; [platform] labels registered devices, [pushToken] supplies the device push token. */
fun sharedModule(
    platform: String,
    pushToken: suspend () -> String?,
) = module {
    single { KtorApi(get()) }
    // Each interface binding resolves the same KtorApi singleton rather than building its own
    // instance, so state held by that instance is shared across all four.
    single<ApiService> { get<KtorApi>() }
    single<DeviceApi> { get<KtorApi>() }
    single<FamilySetupApi> { get<KtorApi>() }
    single<AgendaApi> { get<KtorApi>() }
    single { AuthRepository(get(), get()) }
    single { ChoreRepository(get()) }
    single { ChoreAdminRepository(get()) }
    single { FamilyRepository(get()) }
    single { RewardRepository(get()) }
    single { LeaderboardRepository(get()) }
    // The platform label and push-token supplier given to sharedModule are passed through
    // unchanged. The supplier is suspend and may return null.
    single { DeviceRepository(get(), platform, pushToken) }
    single { PointsRepository(get()) }
    single { DashboardRepository(get()) }
    single { GamesRepository(get()) }
    single { AuctionRepository(get()) }
    single { ListsRepository(get()) }
    single { FamilySetupRepository(get(), get()) }
    // The Context and TokenStore are resolved from the Koin graph when the loader is first
    // requested, and the loader is then reused for the app's lifetime.
    single { authedImageLoader(get(), get()) }
    factory {
        // The repository is resolved once per view model. The lambda calls me() each time it runs,
        // so the id comes from a fresh lookup instead of a value cached at construction.
        val auth = get<AuthRepository>()
        ParentHomeViewModel(
            get(),
            get(),
            get(),
            { auth.me().id },
        )
    }
    factory { PlinkoViewModel(get()) }
    factory { GamesViewModel(get()) }
    factory { DraftViewModel(get()) }
    factory { AuctionsViewModel(get()) }
    factory {
        val auth = get<AuthRepository>()
        val dashboard = get<DashboardRepository>()
        val photoFiles = get<PhotoFiles>()
        // The photo lambdas wrap PhotoFiles so the view model handles refs without depending on
        // the platform type directly.
        ChildHomeViewModel(
            get(),
            { auth.me().points },
            { ref -> photoFiles.readJpeg(ref) },
            { ref -> photoFiles.deleteTemp(ref) },
            { dashboard.board() },
        )
    }
    factory {
        val auth = get<AuthRepository>()
        RewardsViewModel(get(), { auth.me().points })
    }
    factory { LeaderboardViewModel(get()) }
    factory { ManageRewardsViewModel(get()) }
    factory { ChoreManagementViewModel(get(), get()) }
    factory { FamilyViewModel(get()) }
    factory { FamilySetupViewModel(get()) }
    factory {
        val api = get<AgendaApi>()
        // The agenda is fetched each time the lambda runs, always with the same argument.
        CalendarViewModel({ api.agenda(7) })
    }
    factory { PointsViewModel(get()) }
    factory { ListsViewModel(get()) }
}

/** An image loader that attaches the bearer token only to requests for the API host (never to arbitrary image URLs). */
fun authedImageLoader(
    context: Context,
    tokens: TokenStore,
): ImageLoader {
    // The host is parsed once from the base URL. Later checks compare only the host, so scheme and
    // port do not take part.
    val apiHost = Url(API_BASE_URL).host
    val client =
        platformHttpClient {
            install(
                createClientPlugin("LorroToImageAuth") {
                    // This runs for every request the client sends. The token is read at that
                    // moment, so a token changed after the loader was built is still used. If no
                    // token is available, the request goes out without an Authorization header.
                    onRequest { request, _ ->
                        if (request.url.host == apiHost) {
                            tokens.accessToken()?.let { token ->
                                request.headers[HttpHeaders.Authorization] = "Bearer $token"
                            }
                        }
                    }
                },
            )
        }
    // Registering the fetcher factory with this client sends network image loads through the auth
    // plugin.
    return ImageLoader.Builder(context)
        .components { add(KtorNetworkFetcherFactory(client)) }
        .build()
}
