/*
 * Builds and caches the application's services by string tag, so each tag is resolved at most once
 * per registry. getService looks a tag up in the map and, on a miss, asks createService to build
 * it; facade tags build their collaborators by calling getService themselves, so dependencies are
 * created and cached before the facade that receives them. The registry is a lazily created
 * process singleton holding the first Context it is given. Only getInstance is synchronized;
 * getService and the map take no lock.
 */
package com.zenvonor.client.application;

import android.content.Context;

import app.calendar.api.CalendarService;
import app.calendar.api.RequestSender;
import app.calendar.impl.CalendarManager;
import app.contact.facade.DefaultContactFacade;
import app.crm.opportunity.CrmOpportunityService;
import app.crm.opportunity.api.CacheGateway;
import app.crm.opportunity.api.CrmWebService;
import app.history.api.HistoryManager;
import app.history.impl.HistoryDao;
import app.login.facade.LocalStore;
import app.login.facade.LoginFacade;
import app.login.facade.ServerGateway;
import app.sync.DefaultSyncCommunication;
import app.sync.SyncStorage;
import app.sync.model.ContactQuery;
import app.sync.model.ContactRepository;
import app.sync.model.Resolver;
import com.zenvonor.crm.calender.model.CrmCalendarService;
import com.zenvonor.crm.calender.model.LocalCalendarService;
import com.zenvonor.crm.cache.HistoryStore;
import com.zenvonor.crm.contact.ContactCommunication;
import com.zenvonor.crm.login.DefaultLoginPersistence;
import com.zenvonor.crm.network.CrmSubmitter;
import com.zenvonor.crm.network.OpportunityStore;
import crm.app.facade.DefaultApplicationFacade;
import crm.app.facade.FacadeContext;
import crm.app.facade.SqlExecutor;

import java.util.HashMap;
import java.util.Map;

public class ServiceRegistry {
	
	private static ServiceRegistry instance;
	/**
	 * Context from the first getInstance call; contexts passed by later callers are ignored, and
	 * this one is handed to every service built here.
	 */
	private Context context;
	/**
	 * Tag to built service; a stored null counts as a miss, so a tag that createService does not
	 * know is looked up again on every call.
	 */
	private Map<String, Object> services;
	
	public synchronized static ServiceRegistry getInstance( Context context ){
		if( instance==null ){
			instance = new ServiceRegistry( context );
		}
		return instance;
	}
	
	private ServiceRegistry( Context context ){
		this.context = context;
		this.services = new HashMap<String, Object>();
	}
	
	/**
	 * Matches the tag by exact, case-sensitive string comparison, trying each branch in turn.
	 * Example: SER_LOGIN_FACDE first resolves SER_LOGIN_COMMUNICATION and SER_LOGIN_PERSISTANCE
	 * through getService, then passes both to LoginFacade.getInstance.
	 */
	private Object createService( String tag ){
		
		if( tag.equals( "SER_LOGIN_FACDE" ) ){
			return LoginFacade.getInstance( ( ServerGateway )getService( "SER_LOGIN_COMMUNICATION" ), ( LocalStore )getService( "SER_LOGIN_PERSISTANCE" ) );
		}
		
		if( tag.equals( "SER_LOGIN_COMMUNICATION" ) ){
			// SER_OPPORTUNITY_COMMUNICATION below also comes from CrmSubmitter.getInstance, cast
			// there to CrmWebService instead of ServerGateway.
			return CrmSubmitter.getInstance( context );
		}
		if( tag.equals( "SER_LOGIN_PERSISTANCE" ) ){
			return DefaultLoginPersistence.getInstance( context );
		}
		
		if( tag.equals( "SER_APPLICATION_FACDE" ) ){
			return DefaultApplicationFacade.getInstance( ( FacadeContext )getService( "SER_APPLICATION_COMMUNICATION" ), ( SqlExecutor )getService( "SER_APPLICATION_PERSISTANCE" ) );
		}
		
		if( tag.equals( "SER_APPLICATION_COMMUNICATION" ) ){
			return ApplicationCommunication.getInstance( context );
		}
		if( tag.equals( "SER_APPLICATION_PERSISTANCE" ) ){
			return ApplicationPersistence.getInstance( context );
		}

         if( tag.equals( "SER_SYNC_COMMUNICATION" ) ){
             return DefaultSyncCommunication.getInstance( context );
         }
         if( tag.equals( "SER_SYNC_PERSISTANCE" ) ){
             return SyncStorage.getInstance( context );
         }

         if( tag.equals( "SER_CONTACT_FACDE" ) ){
			// Building the contact facade also builds the history facade and its persistence if
			// they are not yet cached.
			return DefaultContactFacade.getInstance( ( Resolver )getService( "SER_CONTACT_COMMUNICATION" ), ( ContactQuery )getService( "SER_CONTACT_PERSISTANCE" ), ( HistoryManager )getService( "SER_HISTORY_FACDE" ) );
		}
		if( tag.equals( "SER_CONTACT_COMMUNICATION" ) ){
			return ContactCommunication.getInstance( context );
		}
		if( tag.equals( "SER_CONTACT_PERSISTANCE" ) ){
             return com.zenvonor.crm.contact.ContactRepository.getInstance( context );
		}

        if( tag.equals( "SER_OPPORTUNITY_FACDE" ) ){
            // Casts the contact facade to the ContactRepository from app.sync.model, not to the
            // com.zenvonor.crm.contact class of the same simple name used for contact persistence.
            return CrmOpportunityService.getInstance( ( CrmWebService )getService( "SER_OPPORTUNITY_COMMUNICATION" ), ( CacheGateway )getService( "SER_OPPORTUNITY_PERSISTANCE" ), ( HistoryManager )getService( "SER_HISTORY_FACDE" ), ( ContactRepository )getService( "SER_CONTACT_FACDE" ) );
        }
        if( tag.equals( "SER_OPPORTUNITY_COMMUNICATION" ) ){
            return CrmSubmitter.getInstance( context );
        }
        if( tag.equals( "SER_OPPORTUNITY_PERSISTANCE" ) ){
            return OpportunityStore.getInstance( context );
        }

        if( tag.equals( "SER_CALENDAR_FACDE" ) ){
            return CalendarManager.getInstance( ( RequestSender )getService( "SER_CALENDAR_COMMUNICATION" ), ( CalendarService )getService( "SER_CALENDAR_PERSISTANCE" ) );
        }
        if( tag.equals( "SER_CALENDAR_COMMUNICATION" ) ){
            return CrmCalendarService.getInstance( context );
        }
        if( tag.equals( "SER_CALENDAR_PERSISTANCE" ) ){
            return LocalCalendarService.getInstance( context );
        }

         if( tag.equals( "SER_HISTORY_FACDE" ) ){
             // This cast uses the history package's own SqlExecutor, a different type from the
             // crm.app.facade SqlExecutor imported above.
             return HistoryDao.getInstance( ( app.history.api.SqlExecutor )getService( "SER_HISTORY_PERSISTANCE" ) );
        }
         if( tag.equals( "SER_HISTORY_PERSISTANCE" ) ){
             return HistoryStore.getInstance( context );
        }


		// Any unlisted tag ends here, and getService stores the null as a miss.
		return null;
	}
	
	/**
	 * Callers cast the result to the interface they expect; an unknown tag gives them null.
	 */
	public Object getService( String tag ){
		Object service = services.get( tag );
		if( service==null ){
			// createService may call getService for its dependencies before this put runs, so
			// those dependencies are cached first.
			service = createService( tag );
			services.put( tag, service );
		}
		return service;
	}
}
