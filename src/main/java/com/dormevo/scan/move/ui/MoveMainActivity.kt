package com.dormevo.scan.move.ui

// TEMPORARY placeholder so that MoveMyApplication compiles; the real screen waits in pending/
// and replaces this file (issue 6).
class MoveMainActivity : androidx.appcompat.app.AppCompatActivity()
