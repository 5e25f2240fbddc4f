package pellevan.saykit

/**
 * Where an item came from or went to, as the game numbers its sources; code is sent as the second
 * value of the item and item_loss events.
 */
class SayKitItemSourceType(val code: Int)
