/*
 * Gson TypeToken for reading JSON arrays into List<FileDaoBean>.
 */
package com.dormevo.scan.move.ui.mine

import com.dormevo.scan.move.dao.FileDaoBean
import com.google.gson.reflect.TypeToken

class MoveMineDocumentFragmentInitView11ListType2 : TypeToken<List<FileDaoBean>>()
