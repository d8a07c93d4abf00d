/*
 * A country entry that is also the expandable group for its own city servers, with the country as
 * title and servers as children. fillServers adds random city servers with generated ids and
 * latency icons to a parent. The get...Cities functions supply the city names it picks from.
 */
package com.belmelor.bearvpnfree.model

import androidx.annotation.DrawableRes
import com.belmelor.bearvpnfree.R
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

/**
 *
 * id country * 1000 + city_id * 100 + server_id
 */
data class Server(
    val country: String,
    val locale: String,
    val city: String,
    val id: Int,
    @DrawableRes val flag: Int,
    @DrawableRes val latency: Int,
    val servers: ArrayList<Server>,
    var isChecked: Boolean
) : ExpandableGroup<Server>(country, servers) {

    companion object {
        fun fillServers(parentServer: Server, cities: Array<String>) {
            val servers = parentServer.servers
            val createdServers = HashSet<Int>()
            val latencies = arrayOf(R.drawable.ic_latency_3, R.drawable.ic_latency_4)
            // Appends to the existing list until it holds 7 entries; a list that already has 7 or
            // more is left as is.
            while (servers.size < 7) {
                val ind = cities.indices.random()
                // For example, parent id 3, city index 2 and random 45 give 3 * 1000 + 200 + 45 =
                // 3245. Ids already drawn in this call are skipped and drawn again.
                val id = parentServer.id * 1000 + ind * 100 + (0..99).random()
                if (id !in createdServers) {
                    // Each child gets one of the two latency icons at random.
                    val latency = latencies.random()
                    createdServers.add(id)
                    servers.add(
                        Server(
                            parentServer.country,
                            parentServer.locale,
                            cities[ind],
                            id,
                            parentServer.flag,
                            latency,
                            ArrayList(),
                            false
                        )
                    )
                }
            }
        }

        fun getUSACities(): Array<String> {
            // Chicago sits at index 0 and at index 4, so it is picked twice as often, and its
            // servers get hundreds digit 0 or 4.
            return arrayOf("Chicago", "Houston", "New York", "Los Angeles", "Chicago")
        }

        fun getCanadianCities(): Array<String> {
            return arrayOf("Vancouver", "Surrey", "Burnaby")
        }

        fun getUnitedKingdomCities(): Array<String> {
            return arrayOf("Birmingham", "Leeds", "Manchester", "London")
        }

        fun getSwitzerlandCities(): Array<String> {
            return arrayOf("Zurich", "Geneva", "Lucerne")
        }
    }

}
