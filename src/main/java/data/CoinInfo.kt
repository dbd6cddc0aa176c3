/*
 * Mutable holder for a coin count and a money amount, both starting at zero.
 */
package data

class CoinInfo {
    var coin: Int = 0
    var money: Float = 0f
}
