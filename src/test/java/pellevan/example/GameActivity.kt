package pellevan.example

import androidx.activity.ComponentActivity

/**
 * The example game's activity; in a real game, Unity's activity.
 */
class GameActivity : ComponentActivity()
