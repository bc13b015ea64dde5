/*
 * Returns one constant key string, the same on every call.
 */
package M2

/**
 * Gives the app key sent as app_key. The real key is hidden and stays unknown, so this gives a
 * plain placeholder, the same one getDigitsSpDpTp sends.
 */
class a_2 {
    fun a(): String = "YOUR_APP_KEY"
}
