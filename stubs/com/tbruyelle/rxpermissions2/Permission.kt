// Stand-in for RxPermissions' Permission (com.tbruyelle.rxpermissions2): the answer Android gave
// for one permission.
package com.tbruyelle.rxpermissions2

class Permission(
    val name: String,
    val granted: Boolean,
    val shouldShowRequestPermissionRationale: Boolean
)
