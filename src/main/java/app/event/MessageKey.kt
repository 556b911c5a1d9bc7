/*
 * Pairs a group id with a message id. Equality is by reference, because this is a plain class
 * rather than a data class.
 */
package app.event

class MessageKey(val groupId : String, val msgId : String){

}
