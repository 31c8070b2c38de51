/*
 * A view model that holds an install-app repository and adds nothing to its base.
 */
package com.dormevo.scan.move.vm

import com.dormevo.scan.move.repository.InstallAppRepositoryMove
import com.dormevo.scan.move.vm.base.DDBaseViewModel

class MoveInstallAppViewModelSup(private val repository: InstallAppRepositoryMove) : DDBaseViewModel()
