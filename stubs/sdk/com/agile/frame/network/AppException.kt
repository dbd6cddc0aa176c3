// Stand-in for com.agile.frame's AppException (an unpublished in-house framework): an error kind plus its cause.
package com.agile.frame.network

class AppException(val error: Error, e: Throwable?) : Exception(error.msg, e)
