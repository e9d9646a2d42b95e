package com.telravio.deepattract.app

import com.telravio.deepattract.data.model.ApiResult

/** A wrapped reply whose code is not 200: the server's msg is the message that the screens show. */
class ServerException(val result: ApiResult<*>) : Exception(result.msg)
