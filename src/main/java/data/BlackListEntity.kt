/*
 * Data holder pairing a string list with a map of string lists.
 */
package data

data class BlackListEntity(
    val act_list: ArrayList<String>,
    val en_list: HashMap<String,ArrayList<String>>
)
