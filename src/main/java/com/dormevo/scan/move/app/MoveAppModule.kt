/*
 * Sets up Koin dependency injection: four view models, each taking one injected constructor
 * argument, and a repository module where one remote data source instance is shared by four
 * repository singletons.
 */
package com.dormevo.scan.move.app

import com.dormevo.scan.move.repository.CameraRepositor
import com.dormevo.scan.move.repository.FeedbackRepositoryMove
import com.dormevo.scan.move.repository.InstallAppRepositoryMove
import com.dormevo.scan.move.repository.MainRepositoryMove
import com.dormevo.scan.move.repository.datasource.RemoteDataSourceMove
import com.dormevo.scan.move.vm.MoveCameraViewModel
import com.dormevo.scan.move.vm.MoveFeedbackViewModelSup
import com.dormevo.scan.move.vm.MoveInstallAppViewModelSup
import com.dormevo.scan.move.vm.MoveMainViewModelSup

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Each get() is resolved by the constructor parameter's type, so a matching definition must be
 * loaded or creation fails at runtime.
 */
val viewModelModule = module {
    viewModel { MoveFeedbackViewModelSup(get()) }
    viewModel { MoveMainViewModelSup(get()) }
    viewModel { MoveInstallAppViewModelSup(get()) }
    viewModel { MoveCameraViewModel(get()) }
}

val repositoryModule = module {
    // single gives one shared instance, created on first request.
    single { RemoteDataSourceMove() }

    single { FeedbackRepositoryMove(get()) }

    single { MainRepositoryMove(get()) }

    single { InstallAppRepositoryMove(get()) }

    single { CameraRepositor(get()) }
}

/**
 * Groups both modules so they can be loaded together as one list.
 */
val appModule = listOf(
    viewModelModule,
    repositoryModule
)
