/*
 * Empty activity: it only forwards onCreate to its superclass and sets no layout.
 */
package ninja.colorbynumber.narusuke.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

class ProjectManagerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
