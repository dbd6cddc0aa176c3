package com.mx.brivonix.mine.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.mx.brivonix.mine.model.GameCoinEntity
import com.mx.brivonix.mine.repository.GameRepository
import kotlin.concurrent.thread

/**
 * Each reward kind has its own LiveData, so observers can tell which call answered.
 */
class GameViewModel : ViewModel() {
    val gameCoin = MutableLiveData<GameCoinEntity>()
    val jumpCoin = MutableLiveData<GameCoinEntity>()
    val gameDoubleCoin = MutableLiveData<GameCoinEntity>()
    val jumpDoubleCoin = MutableLiveData<GameCoinEntity>()
    val widgetTaskDone = MutableLiveData<Boolean>()

    /**
     * Runs call on a new thread and posts its result. A null result posts nothing, so observers
     * keep the last value.
     */
    private fun <T> request(target: MutableLiveData<T>, call: () -> T?) {
        thread { call()?.let { target.postValue(it) } }
    }

    /** Game level won. */
    fun winGameCoin(level: Int) = request(gameCoin) { GameRepository.winCoin(level) }

    /** Jump level won. */
    fun winJumpCoin(level: Int) = request(jumpCoin) { GameRepository.jumpCoin(level) }

    fun doubleGameCoin(level: Int) = request(gameDoubleCoin) { GameRepository.winDoubleCoin(level) }

    fun doubleJumpCoin(level: Int) = request(jumpDoubleCoin) { GameRepository.jumpDoubleCoin(level) }

    /** The widget is on the home screen: finish the widget task. */
    fun onWidgetExists() = request(widgetTaskDone) { GameRepository.setWidgetToHome() }
}
