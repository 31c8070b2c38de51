/*
 * One language choice: display name in content, code in lable.
 */
package com.dormevo.scan.move.ui.translate

data class MoveTranslationBean(var content: String, var lable: String)
