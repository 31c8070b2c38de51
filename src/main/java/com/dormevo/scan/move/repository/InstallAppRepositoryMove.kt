/*
 * Keeps a RemoteDataSourceMove reference but declares no members using it.
 */
package com.dormevo.scan.move.repository

import com.dormevo.scan.move.repository.datasource.RemoteDataSourceMove

class InstallAppRepositoryMove(private val remoteDataSource: RemoteDataSourceMove) {
}
