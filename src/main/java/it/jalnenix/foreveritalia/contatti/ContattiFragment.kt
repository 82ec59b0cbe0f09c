/*
 * Builds a contacts screen from a data-bound layout: onCreateView shows the profile name from
 * getAuthInfo and wires each phone button to the dialer, each mail button to a share chooser
 * addressed to one recipient, and each info button to showInfo with a fixed HTML text.
 * onViewCreated builds one reusable Dialog on the dialettaglio_contatto layout, stretched to fill
 * the window, and keeps it and its text view in fields. showInfo reads those fields, so it depends
 * on onViewCreated having run first. Fragment callbacks run onAttach, then onCreateView, then
 * onViewCreated, so the dialog exists before any button on the inflated view can be tapped.
 */
package it.jalnenix.foreveritalia.contatti

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.databinding.FragmentContattiBinding
import it.jalnenix.foreveritalia.home.HomeActivity
import it.jalnenix.foreveritalia.homeActivity
import it.jalnenix.foreveritalia.servercomm.getAuthInfo

class ContattiFragment : Fragment() {
    /**
     * Holds the detail dialog created in onViewCreated; it stays null until then, and showInfo
     * skips showing while it is null.
     */
    private var infodialog: Dialog? = null
    /**
     * Text view inside the dialog; showInfo writes the department text here, so it must refer to
     * the current dialog's view.
     */
    private var txtdett: TextView? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // requireContext throws if the fragment is not attached. A fresh dialog is built each time
        // the view is created, and the field then points to the new one.
        infodialog = Dialog(requireContext())
        infodialog!!.setContentView(R.layout.dettaglio_contatto)
        // Dialog.findViewById searches the content set on the previous line; called before
        // setContentView it would find nothing, and setting the listener would throw.
        val btnCancel = infodialog!!.findViewById<AppCompatButton>(R.id.btOk)
        // The OK button only dismisses the dialog, so the same instance can be shown again by a
        // later showInfo call.
        btnCancel.setOnClickListener {
            infodialog!!.dismiss()
        }
        infodialog!!.setTitle(getString(R.string.dettcontatt))

        val lp = WindowManager.LayoutParams()
        // Starts from the window's current attributes so that only width, height and margin change
        // and every other window setting is kept.
        lp.copyFrom(infodialog!!.window?.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT

        // A fraction of the container, not pixels: one tenth of the display height.
        lp.verticalMargin = 0.1f
        // Changing lp alone has no effect; assigning it back to the window applies the new size
        // and margin.
        infodialog!!.window?.attributes = lp

        // Looked up after setContentView, like the button, because the view belongs to the
        // dialog's layout and not to the fragment's.
        txtdett = infodialog!!.findViewById(R.id.txtDettaglioContatto)

    }

    /**
     * Html.fromHtml turns tags such as h1 and p into a styled Spanned; each call replaces the
     * previous text and shows the same dialog again.
     */
    fun showInfo(html: String) {
        if (txtdett != null) txtdett!!.text = Html.fromHtml(html)
        if (infodialog != null) infodialog!!.show()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val binding: FragmentContattiBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_contatti, container, false)
        // Safe calls make the bound name null when there is no auth info or no profile, rather
        // than throwing.
        binding.name = getAuthInfo()?.profilo?.nome
        // Each phone and mail pair passes a fixed number or address to the shared helpers below;
        // changing a contact means changing only the literal.
        binding.ordiniPhone.setOnClickListener {
            makePhoneCall("0600000001")
        }
        binding.ordiniEmail.setOnClickListener {
            sendEmail("ordini@azienda.example")
        }
        binding.clientiPhone.setOnClickListener {
            makePhoneCall("0600000002")
        }
        binding.clientiEmail.setOnClickListener {
            sendEmail("assistenza@azienda.example")
        }
        binding.assistenzaWebPhone.setOnClickListener {
            makePhoneCall("0600000003")
        }
        binding.assistenzaWebMail.setOnClickListener {
            sendEmail("assistenzaweb@azienda.example")
        }
        binding.amministrazionePhone.setOnClickListener {
            makePhoneCall("0600000004")
        }
        binding.amministrazioneMail.setOnClickListener {
            sendEmail("amministrazione@azienda.example")
        }
        binding.informazionePhone.setOnClickListener {
            makePhoneCall("0600000005")
        }
        binding.informazioneMail.setOnClickListener {
            sendEmail("infoprodotti@azienda.example")
        }
        binding.sponsorPhone.setOnClickListener {
            makePhoneCall("0600000006")
        }
        binding.sponsorMail.setOnClickListener {
            sendEmail("international@azienda.example")
        }
        binding.eventiPhone.setOnClickListener {
            makePhoneCall("0600000007")
        }
        binding.eventiMail.setOnClickListener {
            sendEmail("eventi@azienda.example")
        }
        binding.qualifichePhone.setOnClickListener {
            makePhoneCall("0600000008")
        }
        binding.qualificheWeb.setOnClickListener {
            sendEmail("qualifiche@azienda.example")
        }
        binding.managerPhone.setOnClickListener {
            makePhoneCall("0600000009")
        }
        binding.managerMail.setOnClickListener {
            sendEmail("manager@azienda.example")
        }

        // All nine info buttons share the single dialog, so only one department's text is visible
        // at a time.
        binding.ordiniInfo1.setOnClickListener {
            showInfo("<h1>Ordini Telefonici</h1><p>L’Ufficio Ordini si occupa della gestione degli ordini arrivati via fax/web/telefono/e-mail.</p><p>CONTATTACI PER: Ordini - modulistica da allegare all’anagrafica - richieste fatture degli ordini.</p>")
        }
        binding.ordiniInfo2.setOnClickListener {
            showInfo("<h1>Assistenza Clienti</h1><p>L’Assistenza Clienti fornisce informazioni riguardanti le spedizioni, gli ordini e l’attività.</p><p>CONTATTACI PER: Moduli per risponsorizzazioni, moduli da allegare all’anagrafica, richieste di correzione in anagrafica, errori di fatturazione, merce mancante, merce danneggiata, problemi sui prodotti, richiesta rimborsi, resi, spedizioni, punteggi, qualifiche, richiesta ordini dimostrativi e promozionali, info paniere (aumento).</p>")
        }
        binding.ordiniInfo3.setOnClickListener {
            showInfo("<h1>Assistenza Web</h1><p>Il reparto ha sviluppato un sistema di vendita on-line efficace, funzionale ed affidabile. Gestisce il nostro sito internet e vi offre l’assistenza necessaria per imparare a utilizzare le sue svariate funzioni utili alla vostra attività, dimostrando la validità e le enormi potenzialità del web nello sviluppare una solida e dinamica attività imprenditoriale.</p><p>CONTATTACI PER: Richiesta recupero password, registrazioni errate, firma digitale, biglietti eventi, registrazioni conto terzi.</p>")
        }
        binding.ordiniInfo4.setOnClickListener {
            showInfo("<h1>Amministrazione</h1><p>Il reparto garantisce la puntualità nella corresponsione dei vostri bonus, negli adempimenti fiscali e previdenziali, nella gestione degli incassi da clienti. Fornisce supporto e assistenza agli Incaricati su tutti gli aspetti riguardanti la posizione fiscale e contributiva. Si occupa inoltre di gestire tutta la contabilità aziendale fino alla predisposizione del bilancio.</p><p>CONTATTACI PER: Info e invio fatture bonus, certificazioni, contributi, aspetti contabili e fiscali della gestione del FBO invio rimborsi generici FBO, info e autorizzazione a svolgere l’attività di Incaricato.</p>")
        }
        binding.ordiniInfo5.setOnClickListener {
            showInfo("<h1>Informazione Prodotti</h1><p>Il reparto lavora per garantire la conformità dei prodotti Acme con le normative vigenti. Si adopera per immettere in commercio i nuovi prodotti sul territorio nazionale e per fornire informazioni sul corretto utilizzo dei prodotti da parte dei consumatori.</p><p>CONTATTACI PER: Il reparto fornisce informazioni sul corretto utilizzo dei prodotti.</p>")
        }
        binding.ordiniInfo6.setOnClickListener {
            showInfo("<h1>Sponsorizzazioni Internazionali</h1><p>L’Ufficio International fornisce assistenza in lingua inglese e si occupa di fornire un servizio di “First and Fast Care” tra Acme Sud Europa e Acme nel mondo.</p><p>CONTATTACI PER: Richieste cambio nazione (Relocation card), abilitazione Idv esteri, info Bonus esteri e consegne Idv esteri.</p>")
        }
        binding.ordiniInfo7.setOnClickListener {
            showInfo("<h1>Eventi Aziendali</h1><p>Il reparto si occupa degli eventi aziendali nazionali: Success Day, corsi formativi, lanci dei nuovi prodotti etc. progettando e realizzando attività di comunicazione e promozione ad essi correlati. Si occupa inoltre della comunicazione aziendale a clienti e Incaricati mediante newsletter, la rivista mensile Acme, la progettazione di campagne comunicative e i social media.</p><p>CONTATTACI PER: Info su eventi aziendali.</p>")
        }
        binding.ordiniInfo8.setOnClickListener {
            showInfo("<h1>Qualifiche</h1><p>Sviluppo e Carriera IDV si occupa di assistenza dedicata all’IDV con il monitoraggio CC e qualifiche, inoltre monitoraggi per incentivi Global Rally e Eagle Manager.</p><p>CONTATTACI PER: Richieste di monitoraggio e punteggio; chiarimenti sulla Company Policy, info e consulenza incentivi.</p>")
        }
        binding.ordiniInfo9.setOnClickListener {
            showInfo("<h1>Assistenza Manager</h1><p>Funzione istituita al fine di creare un presidio specifico per l’assistenza ai Managers Acme. Rappresenta un punto di riferimento e intervento operativo immediato. Ha la funzione di formare, informare, assistere e risolvere le varie problematiche che il Manager incontra nel percorso di crescita.</p>")
        }

        // The root was inflated with attachToParent false, so the fragment manager, not this
        // method, adds it to the container.
        return binding.root
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call, so no
     * call permission is needed; for example "0600000001" becomes the URI tel:0600000001.
     */
    private fun makePhoneCall(number: String) {
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:$number")
        startActivity(intent)
    }

    /**
     * Opens a send chooser with the given address set as the recipient and no subject or body.
     */
    private fun sendEmail(recipient: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.data = Uri.parse("mailto:")
        intent.type = "text/plain"
        // EXTRA_EMAIL expects a String array, so the single recipient is wrapped in a one-element
        // array.
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(recipient))

        try {
            // The chooser lets the user pick a mail app each time. Any exception from starting it
            // is caught, and its message is shown in a long Toast, so the screen stays open.
            startActivity(Intent.createChooser(intent, "Selezione il tuo client di mail"))
        } catch (e: java.lang.Exception) {
            Toast.makeText(context, e.message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Each attach switches the host's home menu to its light style without search; when
     * homeActivity returns null, nothing changes.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        homeActivity(this)?.displayHomeMenuLight(false)
    }

}
