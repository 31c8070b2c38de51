/*
 * Gson TypeToken for reading a JSON array as List<String>.
 */
package com.dormevo.scan.move.ui.mine

import com.google.gson.reflect.TypeToken

class MoveMineDocumentFragmentInitView7ListType1 : TypeToken<List<String>>()
