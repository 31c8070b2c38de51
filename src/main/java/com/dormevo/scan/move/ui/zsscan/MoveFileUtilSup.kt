package com.dormevo.scan.move.ui.zsscan

/**
 * The save paths under the name the scan screens import: the same helper as util.MoveFileUtilSup.
 */
typealias MoveFileUtilSup = com.dormevo.scan.move.util.MoveFileUtilSup
